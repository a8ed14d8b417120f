/*
 * Wraps an XKB bell-detail set as one CARD8 byte, tied to the XkbBellDetail enum through the
 * RawSETofEnum base, whose constructor receives the enum class. The constructor narrows its int
 * argument with RawUtil.toCARD8, and getValue widens the stored byte back to an int.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbBellDetail;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofBellDetail extends RawSETofEnum<XkbBellDetail> {
    @AUTO_CACHE
    @CARD8
    public final byte value;


    public RawSETofBellDetail(int value) {
        super(XkbBellDetail.class);
        this.value = RawUtil.toCARD8(value);;
    }

    @Override
    public int getValue() {
        // A Java byte widens to int with sign extension, so (byte)0x80 would become -128; the AND
        // with Mask.BYTE_MASK is applied to the widened value for that reason.
        return Mask.BYTE_MASK & value ;
    }
}
