/*
 * Base for emitters of single values, whose size queries delegate to the wrapped XType. emitRead
 * writes one assignment statement whose right-hand side comes from emitReadExpression. A subclass
 * that can read as an expression overrides isReadExpressionSupported and emitReadExpression. Any
 * other subclass must override emitRead, because the default expression throws.
 */
package com.meldavex.rx.xprotocol.apt.emitter.buffer;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.XType;

import javax.annotation.processing.ProcessingEnvironment;

abstract class AbstractEmitter<Type extends XType>
    extends Environment implements BufferEmitter {

    protected final Type type;

    AbstractEmitter(ProcessingEnvironment processingEnvironment, Type type) {
        super(processingEnvironment);
        this.type = type;
    }

    @Override
    public boolean isConstSize() {
        return type.isConstSize();
    }

    @Override
    public int getBaseSize() {
        return type.getBaseSize();
    }

    @Override
    public void emitCalcVariableSize(JavaFileBuilder builder, CharSequence varName) {
        type.emitCalcVariableSize(builder, varName);
    }

    @Override
    public void emitRead(JavaFileBuilder builder,
                         boolean declareLocalVar,
                         CharSequence localVarName,
                         CharSequence bufferVarName,
                         boolean limitToLength) {
        // With declareLocalVar the type's simple name is prefixed, giving for example "int x = "
        // followed by the expression; limitToLength is not used here.
        String declaration = declareLocalVar ? type.getSimpleJavaTypeName() + " " : "";
        builder.iprint(declaration + localVarName + " = ");
        emitReadExpression(builder, bufferVarName);
        builder.println(";");
    }

    @Override
    public boolean isReadExpressionSupported() {
        return false;
    }

    @Override
    public void emitReadExpression(JavaFileBuilder builder, CharSequence bufferVarName) {
        throw new UnsupportedOperationException();
    }
}
