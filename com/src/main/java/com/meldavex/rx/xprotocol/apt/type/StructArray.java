/*
 * Describes a Java array of a Struct as the list type LISTof followed by the struct's X name. For
 * a constant-size struct the emitted size code is a single multiplication; otherwise it adds the
 * fixed part by multiplication and then loops over the elements so that each one's variable fields
 * are counted.
 */
package com.meldavex.rx.xprotocol.apt.type;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import javax.lang.model.type.ArrayType;

public final class StructArray implements XArrayType<Struct> {

    private final ArrayType arrayType;
    private final Struct struct;

    public StructArray(ArrayType arrayType, Struct struct) {
        this.arrayType = arrayType;
        this.struct = struct;
    }

    @Override
    public ArrayType getJavaType() {
        return this.arrayType;
    }

    @Override
    public String getSimpleJavaTypeName() {
        return this.struct.getSimpleJavaTypeName() + "[]";
    }

    @Override
    public String getXTypeName() {
        return "LISTof" + this.struct.getXTypeName();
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

        if (this.struct.isConstSize()) {
            // Example: a constant-size struct with base size 8 and an array named items emits size
            // += 8 * items.length;
            builder.iprintln("size += " + this.struct.getBaseSize() + " * "
                    + varName + ".length;");
        }
        else {
            if (this.struct.getBaseSize() > 0) {
                builder.iprintln("size += " + this.struct.getBaseSize() + " * "
                        + varName + ".length;");
            }

            // The builder supplies a local name for the loop variable based on element, and the
            // struct type is imported so the emitted for-each header compiles.
            CharSequence elementName = builder.addVariable("element", true);

            builder.addImport(this.struct.getJavaType());

            builder.iprintln("for ("
                    + this.struct.getSimpleJavaTypeName()
                    + " "
                    + elementName
                    + ": "
                    + varName
                    + ")");
            builder.beginBlock();

            this.struct.emitCalcVariableSize(builder, elementName);

            builder.endBlock();
        }
    }

    @Override
    public Struct getComponentType() {
        return this.struct;
    }
}
