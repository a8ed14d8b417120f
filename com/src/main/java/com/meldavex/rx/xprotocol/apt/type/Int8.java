/*
 * Maps a Java primitive to the one-byte signed X INT8 type, named INT8asInt when the Java element
 * is an int and plain INT8 otherwise.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;

public final class Int8 extends Primitive {

    public Int8(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        if (type.getKind() == TypeKind.INT) {
            return "INT8asInt";
        }
        return "INT8";
    }

    @Override
    public int getBaseSize() {
        return 1;
    }
}
