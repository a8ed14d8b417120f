/*
 * Maps a Java primitive to the four-byte X INT32 type under one X name, whatever the Java kind.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;

public final class Int32 extends Primitive {

    public Int32(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        return "INT32";
    }

    @Override
    public int getBaseSize() {
        return 4;
    }
}
