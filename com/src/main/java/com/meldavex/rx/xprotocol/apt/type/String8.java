/*
 * Maps a declared Java type to the X STRING8 type, which generated code holds as a String. It has
 * no fixed part, so its whole size is added at run time from the string's length.
 */
package com.meldavex.rx.xprotocol.apt.type;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import javax.lang.model.type.DeclaredType;

public final class String8 implements XType {

    private final DeclaredType type;

    public String8(DeclaredType type) {
        this.type = type;
    }

    @Override
    public DeclaredType getJavaType() {
        return type;
    }

    @Override
    public String getSimpleJavaTypeName() {
        return "String";
    }

    @Override
    public String getXTypeName() {
        return "STRING8";
    }

    @Override
    public boolean isConstSize() {
        return false;
    }

    @Override
    public int getBaseSize() {
        return 0;
    }

    @Override
    public void emitCalcVariableSize(JavaFileBuilder builder,
            CharSequence varName) {
        // The emitted line counts each char of the String as one byte, for example size +=
        // name.length();
        CharSequence length = varName + ".length()";
        builder.iprintln("size += " + length + ";");
    }
}
