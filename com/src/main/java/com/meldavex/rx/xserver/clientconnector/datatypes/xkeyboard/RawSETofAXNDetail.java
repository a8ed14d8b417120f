/*
 * Wraps a CARD16 mask of AccessX notification details and hands it to RawSETofEnum with
 * XkbAXNDetail as the enum type of its bits.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbAXNDetail;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * A mask of {@link XkbAXNDetail}, the AccessX notification details.
 */
@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofAXNDetail extends RawSETofEnum<XkbAXNDetail> {
    @CARD16 @AUTO_CACHE
    public final int value;

    public RawSETofAXNDetail(int value) {
        super(XkbAXNDetail.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        // Masking with 0xFFFF keeps only the 16 wire bits, so a value of -1 yields 65535 and any
        // bits above bit 15 are dropped.
        return 0xFFFF & value;
    }
}
