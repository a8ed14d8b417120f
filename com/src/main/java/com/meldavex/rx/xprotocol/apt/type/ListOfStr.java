/*
 * Wraps a declared Java type as the X RawLISTofSTR list of strings, whose size depends entirely on
 * its contents. Both the Java and X names are the literal RawLISTofSTR, and the emitted size code
 * asks the run-time object for its own getSize().
 */
package com.meldavex.rx.xprotocol.apt.type;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import javax.lang.model.type.DeclaredType;

public final class ListOfStr implements XType {

    private final DeclaredType type;

    public ListOfStr(DeclaredType type) {
        this.type = type;
    }

    @Override
    public DeclaredType getJavaType() {
        return type;
    }

    @Override
    public String getSimpleJavaTypeName() {
        return "RawLISTofSTR";
    }

    @Override
    public String getXTypeName() {
        return "RawLISTofSTR";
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
        builder.iprintln("size += " + varName + ".getSize();");
    }
}
