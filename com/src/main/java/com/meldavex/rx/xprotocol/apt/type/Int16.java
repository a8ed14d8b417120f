/*
 * Maps a Java primitive to the two-byte signed X INT16 type, named INT16asInt when the Java
 * element is an int and plain INT16 otherwise.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;

public final class Int16 extends Primitive {

    public Int16(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        if (type.getKind() == TypeKind.INT) {
            return "INT16asInt";
        }
        return "INT16";
    }

    @Override
    public int getBaseSize() {
        return 2;
    }

}
