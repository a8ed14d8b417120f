package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

/// NotNull: Implementation of the !isNull(value) expression
///
/// Generates a true value if the argument has a non-null value.

class NotNull extends ValueCompositor<Boolean, Object> {

   NotNull(Value<Object> arg) {
      super(arg);
   }

   public String toString() { return Expression.toString("isNotNull", arg); }

   public Boolean getValue() {
      // Never returns null. A null argument gives false, and any other value gives true.
      return arg.getValue() != null;
   }

}
