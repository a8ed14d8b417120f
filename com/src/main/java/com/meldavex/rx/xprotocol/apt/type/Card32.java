/*
 * Maps a Java primitive to the four-byte X CARD32 type, named CARD32asInt when the Java element is
 * an int and plain CARD32 for any other kind.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;

public final class Card32 extends Primitive {

    public Card32(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        if (type.getKind() == TypeKind.INT) {
            return "CARD32asInt";
        }
        return "CARD32";
    }

    @Override
    public int getBaseSize() {
        return 4;
    }
}
