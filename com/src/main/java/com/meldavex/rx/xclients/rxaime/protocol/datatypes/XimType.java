/*
 * Enumerates the numeric type codes of input-method attribute values and resolves a code back to
 * its constant. Codes 6 to 9 and 18 to 31 have no constant.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import org.jetbrains.annotations.Nullable;

public enum XimType {
    SeparatorOfNestedList(0),
    CARD8(1),
    CARD16(2),
    CARD32(3),
    STRING8(4),
    Window(5),

    XIMStyles(10),
    XRectangle(11),
    XPoint(12),
    XFontSet(13),

    XIMOptions(14),
    XIMHotKeyTriggers(15),
    XIMHotKeyState(16),
    XIMStringConversion(17),
    NEST(32767);

    private final int value;

    XimType(int value){
        this.value = value;
    }
    public int getValue(){
        return this.value;
    }

    /**
     * Scans the constants linearly and returns null for any unlisted code, such as 7, so callers
     * must check for null.
     */
    @Nullable
    public static XimType lookup(int value)  {

        for(XimType vRegion : XimType.values()) {

            if (vRegion.value == value) {
                return vRegion;
            }
        }
        return null;
    }

}
