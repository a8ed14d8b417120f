/*
 * Maps a Java primitive to the X FLOAT64 type, a fixed eight bytes with one X name whatever the
 * Java kind.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;

public final class Float64 extends Primitive {

    public Float64(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        return "FLOAT64";
    }

    @Override
    public int getBaseSize() {
        return 8;
    }
}
