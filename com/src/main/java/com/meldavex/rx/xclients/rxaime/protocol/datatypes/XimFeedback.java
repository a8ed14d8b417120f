/*
 * Maps input-method feedback styles to single-bit masks and converts between an int bitmask and an
 * EnumSet of these constants. Bits 3 and 4 (values 8 and 16) belong to no constant.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import java.util.EnumSet;

public enum XimFeedback {
    XIMReverse(1),
    XIMUnderline(1<<1),
    XIMHighlight(1<<2),
    XIMPrimary(1<<5),
    XIMSecondary(1<<6),
    XIMTertiary(1<<7),
    XIMVisibleToForward(1<<8),
    XIMVisibleToBackward(1<<9),
    XIMVisibleCenter(1<<10);

    public final int encoding;
    /**
     * The argument is stored as the mask value itself, not a bit position; XIMPrimary stores 32.
     */
    XimFeedback(int bitNumber) {
        this.encoding = bitNumber;
    }

    /**
     * Tests every constant's mask against the input, so 0x23 (35) yields {XIMReverse,
     * XIMUnderline, XIMPrimary}. Bits that belong to no constant, such as 8, are dropped.
     */
    public static EnumSet<XimFeedback> getStyleTypeEnumSet(int encoding) {
        EnumSet<XimFeedback> out = EnumSet.noneOf(XimFeedback.class);
        for(XimFeedback xim : values()) {
            if((encoding & xim.encoding) != 0)
                out.add(xim);
        }
        return out;
    }
    /**
     * ORs the masks of all members together; an empty set gives 0.
     */
    public static int getStyleTypeEncoding(EnumSet<XimFeedback> s) {
        int sum = 0;
        for(Object o_xim : s.toArray()) {
            XimFeedback xim = (XimFeedback)o_xim;
            sum |= xim.encoding;
        }
        return sum;
    }
}
