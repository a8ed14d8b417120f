/*
 * Holds the CARD16 form of an XkbNameDetail set and shares the enum with RawSETofNameDetail. The
 * constructor stores the int as given, and getValue returns it unmasked. An argument above 0xFFFF
 * would therefore be reported whole, so callers keep it within 0..0xFFFF.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbNameDetail;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofNameDetail16 extends RawSETofEnum<XkbNameDetail> {
    @AUTO_CACHE
    @CARD16
    public final int value;

    public RawSETofNameDetail16( int value) {
        super(XkbNameDetail.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
