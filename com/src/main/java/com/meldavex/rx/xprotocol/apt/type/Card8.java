/*
 * Maps a Java primitive to the one-byte X CARD8 type, named CARD8asByte for a byte element,
 * CARD8asInt for an int element and plain CARD8 for other kinds.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;

public final class Card8 extends Primitive {

    public Card8(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        if (type.getKind() == TypeKind.BYTE) {
            return "CARD8asByte";
        }
        if (type.getKind() == TypeKind.INT)
            return "CARD8asInt";
        return "CARD8";
    }

    @Override
    public int getBaseSize() {
        return 1;
    }

}
