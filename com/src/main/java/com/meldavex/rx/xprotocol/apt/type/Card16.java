/*
 * Maps a Java primitive to the two-byte X CARD16 type, named CARD16asShort when the Java element
 * is a short and plain CARD16 for any other kind.
 */
package com.meldavex.rx.xprotocol.apt.type;

import javax.lang.model.type.PrimitiveType;
import javax.lang.model.type.TypeKind;

public final class Card16 extends Primitive {

    public Card16(PrimitiveType type) {
        super(type);
    }

    @Override
    public String getXTypeName() {
        if (type.getKind() == TypeKind.SHORT) {
            return "CARD16asShort";
        }
        return "CARD16";
    }

    @Override
    public int getBaseSize() {
        return 2;
    }
}
