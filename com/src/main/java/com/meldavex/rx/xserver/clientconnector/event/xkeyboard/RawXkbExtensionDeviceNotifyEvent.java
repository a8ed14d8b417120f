/*
 * Holds one extension-device notification body as nine immutable ints and gives them three uses: a
 * labelled dump into a ProtocolDebugBuilder, field-by-field equality, and a hash over the same
 * fields. Every value is set once by the constructor, whose parameters follow the field
 * declaration order. All nine are plain ints, so swapping two arguments still compiles and goes
 * unnoticed.
 */
package com.meldavex.rx.xserver.clientconnector.event.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Body of the XKEYBOARD event sent when indicators or buttons of an extension input device
 * changed. It is carried inside a {@link RawXkbEvent}, whose xkbType selects it.
 */
@DataTypeProtocol
public class RawXkbExtensionDeviceNotifyEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    @CARD16
    public final int reason;

    @CARD16
    public final int ledClass;

    @CARD16
    public final int ledID;

    /**
     * A CARD32 with its top bit set is held as a negative Java int; equals and hashCode compare
     * the raw bits, so the sign has no effect on them.
     */
    @CARD32
    public final int ledsDefined;

    @CARD32
    public final int ledState;

    @CARD8
    public final int firstBtn;

    @CARD8
    public final int nBtns;

    @CARD16
    public final int supported;

    @CARD16
    public final int unsupported;

    /**
     * Stores the arguments unchecked and unconverted, so any range implied by the CARD annotations
     * is the caller's responsibility.
     */
    public RawXkbExtensionDeviceNotifyEvent(int reason, int ledClass, int ledID, int ledsDefined, int ledState, int firstBtn, int nBtns, int supported, int unsupported) {
        this.reason = reason;
        this.ledClass = ledClass;
        this.ledID = ledID;
        this.ledsDefined = ledsDefined;
        this.ledState = ledState;
        this.firstBtn = firstBtn;
        this.nBtns = nBtns;
        this.supported = supported;
        this.unsupported = unsupported;
    }

    /**
     * Writes every field as a decimal under a hyphenated label, in declaration order; reordering
     * these calls reorders the dump.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("reason", reason);
        t.decimal("led-class", ledClass);
        t.decimal("led-id", ledID);
        t.decimal("leds-defined", ledsDefined);
        t.decimal("led-state", ledState);
        t.decimal("first-btn", firstBtn);
        t.decimal("n-btns", nBtns);
        t.decimal("supported", supported);
        t.decimal("unsupported", unsupported);
    }

    /**
     * Compares classes with getClass rather than instanceof, so an instance of a subclass never
     * equals an instance of this class, and the rule stays symmetric.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawXkbExtensionDeviceNotifyEvent that = (RawXkbExtensionDeviceNotifyEvent) o;

        return reason == that.reason
                && ledClass == that.ledClass
                && ledID == that.ledID
                && ledsDefined == that.ledsDefined
                && ledState == that.ledState
                && firstBtn == that.firstBtn
                && nBtns == that.nBtns
                && supported == that.supported
                && unsupported == that.unsupported;
    }

    /**
     * Folds the fields in declaration order as result = 31 * result + field, starting from 0, so a
     * leading run of zero fields adds nothing. With reason 1 and every other field 0, the result
     * is 31 multiplied in eight more times, wrapped to int. Overflow is harmless here. Only fields
     * that equals compares are used, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + reason;
        result = 31 * result + ledClass;
        result = 31 * result + ledID;
        result = 31 * result + ledsDefined;
        result = 31 * result + ledState;
        result = 31 * result + firstBtn;
        result = 31 * result + nBtns;
        result = 31 * result + supported;
        result = 31 * result + unsupported;
        return result;
    }
}
