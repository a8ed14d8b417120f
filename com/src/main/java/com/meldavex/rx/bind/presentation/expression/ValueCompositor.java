package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Arrays;
import java.util.List;

/// ValueCompositor: Base for compositors which depend on a single value.

public abstract class ValueCompositor<ResultType, ArgType>
   implements Compositor<ResultType>
{
   protected final Value<ArgType> arg;

   protected ValueCompositor(Value<ArgType> arg) {
      this.arg = arg;
   }

   /**
    * The single argument is the only dependency. Arrays.asList returns a fixed-size list.
    */
   public List<? extends Value> getDependencies() {
      return Arrays.asList(arg);
   }

}
