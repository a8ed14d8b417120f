/*
 * Holds a CARD8 set of XkbGroup values through RawSETofEnum. It stores the int exactly as passed,
 * and getValue returns it unmasked. The CARD8 annotation is therefore the only mark of the 8-bit
 * width; nothing in this class enforces the 0..255 range.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbGroup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofGroup extends RawSETofEnum<XkbGroup> {
    @AUTO_CACHE
    @CARD8
    public final int value;

    public RawSETofGroup(int value) {
        super(XkbGroup.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
