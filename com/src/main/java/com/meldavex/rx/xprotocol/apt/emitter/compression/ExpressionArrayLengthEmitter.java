/*
 * Generates array-length code for arrays whose length comes from a Java expression: decoding
 * prints that expression, resolved through the builder, and encoding writes nothing because the
 * decoder recomputes the length.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;

class ExpressionArrayLengthEmitter implements ArrayLengthEmitter {
    private final Expression expression;

    ExpressionArrayLengthEmitter(Expression expression) {
        this.expression = expression;
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName) {
        // The expression's types are imported before printing so names such as GLConstants
        // resolve.
        builder.addImports(expression.getTypes());
        builder.print(expression.getExpression(builder));
    }

    @Override
    public void emitEncodeStatement(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName) {
        /* The length is given by the expression, so nothing is encoded. */
    }
}
