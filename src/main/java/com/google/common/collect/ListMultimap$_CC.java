/*
 * Each static method calls the same-named method on the ListMultimap passed first, with the other
 * arguments, and returns its result typed as Collection.
 */
package com.google.common.collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;

// Static bodies for the default methods of ListMultimap.
public final class ListMultimap$_CC {
   public static Collection $default$get(ListMultimap multimap, Object o) {
      return multimap.get(o);
   }

   /**
    * Error Prone does not flag callers that ignore the result.
    */
   @CanIgnoreReturnValue
   public static Collection $default$removeAll(ListMultimap multimap, Object o) {
      return multimap.removeAll(o);
   }

   @CanIgnoreReturnValue
   public static Collection $default$replaceValues(ListMultimap multimap, Object o, Iterable iterable) {
      return multimap.replaceValues(o, iterable);
   }
}
