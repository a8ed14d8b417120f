/*
 * Carries an XInput2 request to remove a passive grab: window, detail, device, grab type, and a
 * modifier count with the modifier array. The constructor fixes the XInput major opcode and
 * XInput2PassiveUngrabDevice minor opcode and stores every argument unchanged, and
 * createRealRequest hands the object to the server-side request for a client. The trace writes the
 * fields in declaration order with the grab type as a PassiveGrabType value. equals and hashCode
 * compare and hash the modifier array by content on top of the superclass's comparison and hash.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.PassiveGrabType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIERS;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2PassiveUngrabDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2PassiveUngrabDevice request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2PassiveUngrabDeviceRequest extends RawExtensionRequest<XInputOpCode> {

    @NotNull public final RawWINDOW grabWindow;

    /**
     * An int holding a CARD32, so wire values of 2^31 and above read as negative here.
     */
    @CARD32 public final int detail;

    @NotNull public final RawDEVICE_ID deviceID;

    /**
     * Stored apart from modifiers; nothing here ties it to modifiers.length, and both take part in
     * equality and hashing.
     */
    @CARD16 public final int numModifiers;

    /**
     * An int holding the CARD8 enumeration, traced through PassiveGrabType.
     */
    @CARD8 @ENUM(PassiveGrabType.class) public final int grabType;

    /**
     * The array reference passed to the constructor is kept as is, so later changes to that array
     * show up in equality and hashing.
     */
    @NotNull public final RawMODIFIERS[] modifiers;

    /**
     * No count, type or array length is checked here; values are stored exactly as decoded.
     */
    public RawXInput2PassiveUngrabDeviceRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW grabWindow, int detail, @NotNull RawDEVICE_ID deviceID, int numModifiers, int grabType, @NotNull RawMODIFIERS[] modifiers) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2PassiveUngrabDevice, sequenceNumber);

        this.grabWindow = grabWindow;
        this.detail = detail;
        this.deviceID = deviceID;
        this.numModifiers = numModifiers;
        this.grabType = grabType;
        this.modifiers = modifiers;
    }

    @NotNull
    @Override
    public XInput2PassiveUngrabDeviceRequest createRealRequest(Client client) {
        // The client and this object go to the server-side request's constructor; the window and
        // device are not resolved here.
        return new XInput2PassiveUngrabDeviceRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        grabWindow.debugString(t, "grabWindow");
        t.decimal("detail", detail);
        deviceID.debugString(t, "deviceID");
        t.decimal("numModifiers", numModifiers);
        t.enumeration("grabType", grabType, PassiveGrabType.class);
        // The modifier array is handed to the trace in one call under the label "modifiers".
        t.array("modifiers", modifiers);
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

        RawXInput2PassiveUngrabDeviceRequest that = (RawXInput2PassiveUngrabDeviceRequest) o;

        // Arrays.equals compares modifiers element by element with RawMODIFIERS.equals; two empty
        // arrays match, and a count that differs from the other request's makes the requests
        // unequal even with equal arrays.
        return grabWindow.equals(that.grabWindow)
                && detail == that.detail
                && deviceID.equals(that.deviceID)
                && numModifiers == that.numModifiers
                && grabType == that.grabType
                && Arrays.equals(modifiers, that.modifiers);
    }

    @Override
    public int hashCode() {
        // Folds the six fields into the superclass hash with multiplier 31 in declaration order;
        // with base h and only an empty modifier array varying, its Arrays.hashCode value of 1 is
        // added last.
        int result = super.hashCode();
        result = 31 * result + grabWindow.hashCode();
        result = 31 * result + detail;
        result = 31 * result + deviceID.hashCode();
        result = 31 * result + numModifiers;
        result = 31 * result + grabType;
        result = 31 * result + Arrays.hashCode(modifiers);
        return result;
    }
}
