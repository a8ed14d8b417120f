/*
 * Wraps a 16-bit mask of modifier keys and buttons as a set of ModifierKeyOrButton, with equality,
 * validation and set conversion coming from RawSETofEnum.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE"}, justification = "Implemented by base class")
public class RawSETofKEY_MASK extends RawSETofEnum<ModifierKeyOrButton> {

    @CARD16
    public final @AUTO_CACHE int value;

    public RawSETofKEY_MASK(final int value) {
        super(ModifierKeyOrButton.class);
        this.value = RawUtil.isCARD16(value);
    }

    @Override
    public int getValue() {
        // Only the low 16 bits are reported, so a stored -1 would read as 0xffff, and higher bits
        // never reach set conversion, equality or hashing.
        return 0xffff & value;
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t ) {
        debugString(t,"modifiers");
    }
}
