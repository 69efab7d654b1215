/*
 * Static methods forward each call to the same-named method on the SortedSetMultimap passed first.
 * Each operation has two forms that make the identical call and differ only in the declared return
 * type: Collection for the plain name, Set for the name ending in _2.
 */
package com.google.common.collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.Set;

// Static bodies for the default methods of SortedSetMultimap.
public final class SortedSetMultimap$_CC {
   public static Collection $default$get(SortedSetMultimap multimap, Object o) {
      return multimap.get(o);
   }

   /**
    * Returns the same object as $default$get, only typed as Set.
    */
   public static Set $default$get_2(SortedSetMultimap multimap, Object o) {
      return multimap.get(o);
   }

   @CanIgnoreReturnValue
   public static Collection $default$removeAll(SortedSetMultimap multimap, Object o) {
      return multimap.removeAll(o);
   }

   @CanIgnoreReturnValue
   public static Set $default$removeAll_2(SortedSetMultimap multimap, Object o) {
      return multimap.removeAll(o);
   }

   @CanIgnoreReturnValue
   public static Collection $default$replaceValues(SortedSetMultimap multimap, Object o, Iterable iterable) {
      return multimap.replaceValues(o, iterable);
   }

   @CanIgnoreReturnValue
   public static Set $default$replaceValues_2(SortedSetMultimap multimap, Object o, Iterable iterable) {
      return multimap.replaceValues(o, iterable);
   }
}
