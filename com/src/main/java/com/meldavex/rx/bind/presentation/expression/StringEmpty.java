/*
 * Yields true when the character sequence is null or has length zero, so a missing string and an
 * empty one both count as empty.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

class StringEmpty<Type extends CharSequence> extends ValueCompositor<Boolean, Type> {

   StringEmpty(Value<Type> arg) {
      super(arg);
   }

   public String toString() { return Expression.toString("isStringEmpty", arg); }

   public Boolean getValue() {
      return arg.getValue() == null || arg.getValue().length() == 0;
   }

}
