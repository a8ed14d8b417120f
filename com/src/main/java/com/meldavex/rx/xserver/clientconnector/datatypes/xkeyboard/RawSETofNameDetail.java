/*
 * Holds a CARD32 set of XkbNameDetail flags through RawSETofEnum, storing and returning the int
 * with no masking or checks. RawSETofNameDetail16 uses the same enum for the 16-bit form; the two
 * differ in the width annotation on the field.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofNameDetail extends RawSETofEnum<XkbNameDetail> {
    @AUTO_CACHE
    @CARD32
    public final int value;

    public RawSETofNameDetail( int value) {
        super(XkbNameDetail.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
