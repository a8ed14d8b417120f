/*
 * Holds an XKB controls set as a full 32-bit CARD32 int, tied to the XkbControls enum through
 * RawSETofEnum. The constructor stores the int as given, and getValue returns it unchanged. All 32
 * bits, including the sign bit, pass through with no masking or range check.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbControls;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofControls extends RawSETofEnum<XkbControls> {
    @AUTO_CACHE
    @CARD32
    public final int value;


    public RawSETofControls(int value) {
        super(XkbControls.class);
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
