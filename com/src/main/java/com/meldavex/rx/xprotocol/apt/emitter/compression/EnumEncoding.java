/*
 * Generates enum-aware calls on the buffer for a primitive field: decoding prints an expression
 * calling decodeENUMas plus a type suffix, encoding a statement calling encodeENUMas plus the same
 * suffix, each passed the enum's class literal. The enum type is imported first so its simple name
 * resolves in the generated file.
 */
package com.meldavex.rx.xprotocol.apt.emitter.compression;

import com.meldavex.rx.xprotocol.apt.Environment;
import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;
import com.meldavex.rx.xprotocol.apt.type.Primitive;

import javax.lang.model.type.DeclaredType;

class EnumEncoding extends AbstractEmitter<Primitive> {
    private final DeclaredType enumType;

    EnumEncoding(Primitive type, DeclaredType enumType) {
        super(type);
        this.enumType = enumType;
    }

    @Override
    public boolean isDecodeExpressionSupported() {
        return true;
    }

    @Override
    public void emitDecodeExpression(JavaFileBuilder builder, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        String typeName = Environment.getSimpleTypeName(enumType);
        builder.addImport(enumType);
        // No semicolon, since the decode result is used as an expression.
        builder.print(bufferVarName + ".decodeENUMas" + getAsTypeName() + "(" + typeName + ".class)");
    }

    @Override
    public void emitEncode(JavaFileBuilder builder, CharSequence valueVarName, CharSequence bufferVarName, CharSequence cacheVarName, CharSequence seqNumCacheVarName) {
        String typeName = Environment.getSimpleTypeName(enumType);
        builder.addImport(enumType);
        builder.iprintln(bufferVarName + ".encodeENUMas" + getAsTypeName() + "(" + valueVarName + ", " + typeName + ".class);");
    }

    /**
     * Capitalizes the first letter of the primitive's Java type name, so int becomes Int and the
     * calls are decodeENUMasInt and encodeENUMasInt.
     */
    private String getAsTypeName() {
        String asType = type.getSimpleJavaTypeName();
        asType = Character.toUpperCase(asType.charAt(0)) + asType.substring(1);
        return asType;
    }
}
