package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

/// Or: Implementation of the || expression
///
/// Generates a true value if any of its arguments is true.
/// If the value of any of its arguments is null, then this value
/// is also null, unless at least one non-null argument evaluates
/// to true.

class Or extends ArrayCompositor<Boolean, Boolean> {

   @SafeVarargs
   Or(Value<Boolean>... args) {
      super(args);
   }

   public String toString() { return Expression.toString("or", (Object[])args); }

   public Boolean getValue() {
      // Any true argument wins, even after a null. For example, (null, true) gives true and
      // (false, null) gives null.
      Boolean result = false;
      for (Value<Boolean> observable : args) {
         Boolean value = observable.getValue();
         if (value != null) {
            if (value) {
               result = true;
               break;
            }
         }
         else {
            result = null;
         }
      }
      return result;
   }

}
