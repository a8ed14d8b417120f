/*
 * Describes a Java array of a primitive X type as the list type LISTof followed by the element's X
 * name, for example LISTofCARD16. The array has no fixed part, so it reports variable size and a
 * base size of 0, and all of its bytes come from the emitted element-size-times-length expression.
 */
package com.meldavex.rx.xprotocol.apt.type;

import com.meldavex.rx.xprotocol.apt.builder.JavaFileBuilder;

import javax.lang.model.type.ArrayType;

public final class PrimitiveArray implements XArrayType<Primitive> {

    private final ArrayType arrayType;
    private final Primitive primitive;

    public PrimitiveArray(ArrayType arrayType, Primitive primitive) {
        this.arrayType = arrayType;
        this.primitive = primitive;
    }

    @Override
    public ArrayType getJavaType() {
        return this.arrayType;
    }

    @Override
    public String getSimpleJavaTypeName() {
        return this.primitive.getSimpleJavaTypeName() + "[]";
    }

    @Override
    public String getXTypeName() {
        return "LISTof" + this.primitive.getXTypeName();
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
        // Example: for a Card16 element and an array variable named data, this emits size += 2 *
        // data.length;
        builder.iprintln("size += " + this.primitive.getBaseSize() + " * "
                + varName + ".length;");
    }

    @Override
    public Primitive getComponentType() {
        return this.primitive;
    }
}
