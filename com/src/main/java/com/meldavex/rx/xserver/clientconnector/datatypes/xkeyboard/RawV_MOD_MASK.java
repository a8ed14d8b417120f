/*
 * Wraps a 16-bit virtual-modifier mask for the RawSETofEnum base. The constructor keeps the int
 * unchecked, and getValue returns only its low 16 bits.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbVirtualModifier;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/** A mask of {@link com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbVirtualModifier}

 */
@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawV_MOD_MASK extends RawSETofEnum<XkbVirtualModifier> {
    @CARD16
    public final int value;

    public RawV_MOD_MASK(int value) {
        super(XkbVirtualModifier.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        // Bits above the low 16 are dropped on read, so 0x10003 reports 0x0003; the public field
        // keeps the full int.
        return 0xFFFF & value;
    }
}
