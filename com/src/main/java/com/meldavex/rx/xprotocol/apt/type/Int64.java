/*
 * Maps a Java primitive to the eight-byte X INT64 type under one X name, whatever the Java kind.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;

public class Int64 extends Primitive {

    public Int64(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        return "INT64";
    }

    @Override
    public int getBaseSize() {
        return 8;
    }
}
