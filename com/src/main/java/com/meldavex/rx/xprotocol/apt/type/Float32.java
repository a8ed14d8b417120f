/*
 * Maps a Java primitive to the X FLOAT32 type, a fixed four bytes with one X name whatever the
 * Java kind.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;

public final class Float32 extends Primitive {

    public Float32(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        return "FLOAT32";
    }

    @Override
    public int getBaseSize() {
        return 4;
    }
}
