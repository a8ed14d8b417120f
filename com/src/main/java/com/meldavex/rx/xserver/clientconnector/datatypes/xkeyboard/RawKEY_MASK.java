/*
 * Wraps one CARD8 modifier mask and hands it to RawSETofEnum, which is given ModifierKeyOrButton
 * as the enum type of its bits.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * An XKB KEYMASK: a CARD8 mask of the real modifiers, {@link ModifierKeyOrButton} Shift to Mod5.
 */
@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawKEY_MASK extends RawSETofEnum<ModifierKeyOrButton> {
    @CARD8
    public final byte value;

    public RawKEY_MASK(byte value) {
        super(ModifierKeyOrButton.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        // Masking with 0xFF reads the byte as unsigned, so (byte) 0x80 gives 128 rather than -128
        // and the bit pattern reaches the base class intact in its low eight bits.
        return 0xFF & value;
    }
}
