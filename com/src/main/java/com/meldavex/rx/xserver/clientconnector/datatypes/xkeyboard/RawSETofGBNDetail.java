/*
 * Holds a CARD16 set of XkbGetByNameDetail flags through RawSETofEnum. The constructor keeps the
 * int unchecked, and getValue trims it to 16 bits when it is read.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbGetByNameDetail;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofGBNDetail extends RawSETofEnum<XkbGetByNameDetail> {

    @AUTO_CACHE
    @CARD16
    public final int value;

    public RawSETofGBNDetail(int value) {
        super(XkbGetByNameDetail.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        // Only the low 16 bits are reported, so a constructor argument of 0x12345 yields 0x2345;
        // the public field itself keeps the untrimmed int.
        return 0xFFFF & value;
    }
}
