/*
 * Negates a single Boolean value, passing a null argument through as null rather than treating it
 * as false.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

class Not extends ValueCompositor<Boolean, Boolean> {

   Not(Value<Boolean> arg) {
      super(arg);
   }

   public String toString() { return Expression.toString("not", arg); }

   public Boolean getValue() {
      Boolean value = arg.getValue();
      return value != null ? !value : null;
   }

}
