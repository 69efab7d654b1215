/*
 * Each static method forwards the other arguments to the same-named method on the SetMultimap
 * passed first and returns that result unchanged, typed as Collection.
 */
package com.google.common.collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

// Static bodies for the default methods of SetMultimap.
public final class SetMultimap$_CC {
   public static Collection $default$entries(SetMultimap multimap) {
      return multimap.entries();
   }

   public static Collection $default$get(SetMultimap multimap, Object o) {
      return multimap.get(o);
   }

   /**
    * Error Prone will not flag callers that drop the returned collection.
    */
   @CanIgnoreReturnValue
   public static Collection $default$removeAll(SetMultimap multimap, Object o) {
      return multimap.removeAll(o);
   }

   @CanIgnoreReturnValue
   public static Collection $default$replaceValues(SetMultimap multimap, Object o, Iterable iterable) {
      return multimap.replaceValues(o, iterable);
   }
}
