package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

/// Null: Implementation of the isNull(value) expression
///
/// Generates a true value if the argument has a null value.

class Null extends ValueCompositor<Boolean, Object> {

   Null(Value<Object> arg) {
      super(arg);
   }

   public String toString() { return Expression.toString("isNull", arg); }

   public Boolean getValue() {
      // Never returns null. The result is true exactly when the argument is null.
      return arg.getValue() == null;
   }

}
