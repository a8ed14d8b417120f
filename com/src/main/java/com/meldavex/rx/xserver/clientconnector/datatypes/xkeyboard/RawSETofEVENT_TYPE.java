/*
 * Holds a CARD16 set of XKB event types, tied to the XkbMinorEventCode enum through RawSETofEnum.
 * The constructor passes its int through RawUtil.isCARD16 and keeps whatever that call returns.
 * getValue hands the stored int back unmasked.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEnum;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.XkbMinorEventCode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@DataTypeProtocol
@SuppressFBWarnings(value = { "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_EQUALS", "RXA_SERIALIZABLE_CLASS_MUST_IMPLEMENT_HASH_CODE" }, justification = "Implemented by base class" )
public class RawSETofEVENT_TYPE extends RawSETofEnum<XkbMinorEventCode> {
    @AUTO_CACHE
    @CARD16
    public final int value;


    public RawSETofEVENT_TYPE(int value) {

        // The enum class must go to super first, because Java requires the superclass constructor
        // call before any field is assigned.
        super(XkbMinorEventCode.class);
        this.value = RawUtil.isCARD16(value);
    }

    @Override
    public int getValue() {
        return value;
    }
}
