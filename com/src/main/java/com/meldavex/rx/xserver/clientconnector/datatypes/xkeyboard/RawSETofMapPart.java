/*
 * Holds a CARD16 set of XkbMapPart flags in a Java short, tied to the enum through RawSETofEnum.
 * Unlike most of its siblings, the field carries no AUTO_CACHE annotation, and the constructor
 * takes a short directly.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbMapPart;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofMapPart extends RawSETofEnum<XkbMapPart> {
    @CARD16
    public final short value;


    public RawSETofMapPart(short value) {
        super(XkbMapPart.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        // A short widens to int with sign extension, so 0x8000 would read as -32768; the AND with
        // Mask.SHORT_MASK is applied to the widened value for that reason.
        return Mask.SHORT_MASK & value;
    }
}
