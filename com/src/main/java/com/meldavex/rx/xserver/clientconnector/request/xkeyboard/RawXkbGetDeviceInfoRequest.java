/*
 * Stores the decoded arguments of an XkbGetDeviceInfo request: device spec, the wanted mask, the
 * button range with its allButtons flag, and the LED class and id. createRealRequest builds the
 * request the server executes for the client, traceExtensionRequestData writes each field in
 * declaration order, and isQuery answers true. equals and hashCode both walk the same seven fields
 * after the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetDeviceInfoRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XkbGetDeviceInfo request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXkbGetDeviceInfoRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull public final RawDEVICE_SPEC deviceSpec;

    /**
     * Traced as a plain decimal, not split into flags, so a trace shows the combined number.
     */
    @CARD16 public final int wanted;

    /**
     * Raw int traced through XBoolean; the firstButton and nButtons range is kept even when this
     * flag is set.
     */
    @CARD8 @ENUM(XBoolean.class) public final int allButtons;

    @CARD8 public final int firstButton;

    /**
     * Unsigned 8-bit on the wire, held in an int; firstButton plus nButtons can exceed 255 without
     * any check here.
     */
    @CARD8 public final int nButtons;

    @CARD16 public final int ledClass;

    @CARD16 public final int ledID;

    /**
     * No validation happens here; the opcodes X_KEYBOARD and XkbGetDeviceInfo are fixed.
     */
    public RawXkbGetDeviceInfoRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_SPEC deviceSpec, int wanted, int allButtons, int firstButton, int nButtons, int ledClass, int ledID) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetDeviceInfo, sequenceNumber);

        this.deviceSpec = deviceSpec;
        this.wanted = wanted;
        this.allButtons = allButtons;
        this.firstButton = firstButton;
        this.nButtons = nButtons;
        this.ledClass = ledClass;
        this.ledID = ledID;
    }

    @NotNull
    @Override
    public XkbGetDeviceInfoRequest createRealRequest(Client client) {
        return new XkbGetDeviceInfoRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        deviceSpec.debugString(t, "deviceSpec");
        t.decimal("wanted", wanted);
        t.enumeration("allButtons", allButtons, XBoolean.class);
        t.decimal("firstButton", firstButton);
        t.decimal("nButtons", nButtons);
        t.decimal("ledClass", ledClass);
        t.decimal("ledID", ledID);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawXkbGetDeviceInfoRequest that = (RawXkbGetDeviceInfoRequest) o;

        // Every field takes part, so two requests that differ only in ledID are unequal.
        return deviceSpec.equals(that.deviceSpec)
                && wanted == that.wanted
                && allButtons == that.allButtons
                && firstButton == that.firstButton
                && nButtons == that.nButtons
                && ledClass == that.ledClass
                && ledID == that.ledID;
    }

    @Override
    public int hashCode() {
        // With base h, deviceSpec hash d, wanted 1 and the other ints 0, the result is 31^7 * h +
        // 31^6 * d + 31^5, in wrapping int arithmetic.
        int result = super.hashCode();
        result = 31 * result + deviceSpec.hashCode();
        result = 31 * result + wanted;
        result = 31 * result + allButtons;
        result = 31 * result + firstButton;
        result = 31 * result + nButtons;
        result = 31 * result + ledClass;
        result = 31 * result + ledID;
        return result;
    }
}
