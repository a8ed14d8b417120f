/*
 * Generates a typed local variable declaration for each parameter of a struct, initialised from
 * the expression at the same index. emit registers imports for the parameter type and for the
 * expression's types before printing, and resolves that. references through the builder's variable
 * names.
 */
package com.meldavex.rx.xprotocol.apt.emitter;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.field.Field;
import com.meldavex.rx.xprotocol.apt.type.Struct;

import java.util.List;

/**
 * Emits the contents of the {@code PARAMS} annotation.
 */
public final class ParamsEmitter {
  private final Struct struct;
  private final List<Expression> expressions;

  public ParamsEmitter(Struct struct, List<Expression> expressions) {
    this.struct = struct;
    this.expressions = expressions;

    // Checked up front so emit can index both lists in step without running past either one.
    if (expressions.size() != struct.getParams().size()) {
      throw new IllegalStateException("Parameter count mismatch: " + struct);
    }
  }

  public void emit(JavaFileBuilder builder) {
    List<Field> params = struct.getParams();

    for (int i = 0; i < params.size(); i++) {
      Field param = params.get(i);
      Expression expression = expressions.get(i);
      builder.addImport(param.getJavaType());
      String paramVar = builder.addVariable(param.getName(), false);

      builder.addImports(expression.getTypes());

      builder.iprintln(param.getSimpleJavaTypeName() + ' ' + paramVar + " = " +
          expression.getExpression(builder) + ';');
    }
  }
}
