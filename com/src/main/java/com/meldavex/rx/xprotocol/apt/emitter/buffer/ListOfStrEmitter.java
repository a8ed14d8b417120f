/*
 * Emits code for list-of-strings fields. Reads are a single expression, getLISTofSTR(length), with
 * the length rendered from the annotation's Expression. AbstractEmitter.emitRead wraps that
 * expression into an assignment statement. Writes call putLISTofSTR with the value.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.emitter.Expression;
import com.meldavex.rx.xprotocol.apt.type.ListOfStr;

import javax.annotation.processing.ProcessingEnvironment;

class ListOfStrEmitter extends AbstractEmitter<ListOfStr> {

    private final Expression lengthExpr;

    ListOfStrEmitter(ProcessingEnvironment processingEnvironment, ListOfStr listOfStr, Expression lengthExpr) {
        super(processingEnvironment, listOfStr);
        this.lengthExpr = lengthExpr;
    }

    @Override
    public boolean isReadExpressionSupported() {
        return true;
    }

    @Override
    public void emitReadExpression(JavaFileBuilder builder, CharSequence bufferVarName) {
        // Imports any types the length expression uses so the rendered expression compiles in the
        // generated file.
        builder.addImports(lengthExpr.getTypes());
        String length = lengthExpr.getExpression(builder);
        builder.print(bufferVarName + ".getLISTofSTR(" + length + ")");
    }

    @Override
    public void emitWrite(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName) {
        builder.iprintln(bufferVarName + ".putLISTofSTR(" + valueVarName + ");");
    }
}
