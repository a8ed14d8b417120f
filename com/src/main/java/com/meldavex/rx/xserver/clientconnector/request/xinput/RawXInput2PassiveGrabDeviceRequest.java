/*
 * Carries an XInput2 request to set up a passive grab: time, window, cursor, detail, device, a
 * modifier count and array, a mask with its length, the grab type, two grab modes and an
 * owner-events flag. The constructor fixes the XInput major opcode and XInput2PassiveGrabDevice
 * minor opcode and stores each argument unchanged, and createRealRequest hands the object to the
 * server-side request for a client. The trace writes every field, enumerations by their enum
 * class. equals and hashCode cover the scalar fields by value, the objects through their own
 * methods and the modifier array element by element.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.PassiveGrabType;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIERS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XIGrabMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2PassiveGrabDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2PassiveGrabDevice request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2PassiveGrabDeviceRequest extends RawExtensionRequest<XInputOpCode> {

    @NotNull public final RawTIMESTAMP time;

    @NotNull public final RawWINDOW grabWindow;

    @NotNull public final RawCURSOR cursor;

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
     * Likewise stored apart from mask and compared on its own.
     */
    @CARD16 public final int maskLen;

    @CARD8 @ENUM(PassiveGrabType.class) public final int grabType;

    /**
     * Traced through XIGrabMode, while pairedDeviceMode below uses the core GrabMode enumeration.
     */
    @CARD8 @ENUM(XIGrabMode.class) public final int grabMode;

    @CARD8 @ENUM(GrabMode.class) public final int pairedDeviceMode;

    /**
     * Held as an int rather than a byte, so the value is never sign-extended in hashCode.
     */
    @CARD8 @ENUM(XBoolean.class) public final int ownerEvents;

    @NotNull public final RawSETofNUMBER_MASK mask;

    /**
     * The array reference given to the constructor is kept as is, so changing that array later
     * also changes this request's equality and hash.
     */
    @NotNull public final RawMODIFIERS[] modifiers;

    /**
     * Every argument is stored as given; no count, length or enumeration value is checked here.
     */
    public RawXInput2PassiveGrabDeviceRequest(int clientIndex, long sequenceNumber, @NotNull RawTIMESTAMP time, @NotNull RawWINDOW grabWindow, @NotNull RawCURSOR cursor, int detail, @NotNull RawDEVICE_ID deviceID, int numModifiers, int maskLen, int grabType, int grabMode, int pairedDeviceMode, int ownerEvents, @NotNull RawSETofNUMBER_MASK mask, @NotNull RawMODIFIERS[] modifiers) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2PassiveGrabDevice, sequenceNumber);

        this.time = time;
        this.grabWindow = grabWindow;
        this.cursor = cursor;
        this.detail = detail;
        this.deviceID = deviceID;
        this.numModifiers = numModifiers;
        this.maskLen = maskLen;
        this.grabType = grabType;
        this.grabMode = grabMode;
        this.pairedDeviceMode = pairedDeviceMode;
        this.ownerEvents = ownerEvents;
        this.mask = mask;
        this.modifiers = modifiers;
    }

    @NotNull
    @Override
    public XInput2PassiveGrabDeviceRequest createRealRequest(Client client) {
        // The client and this object go to the server-side request's constructor; nothing is
        // resolved at this point.
        return new XInput2PassiveGrabDeviceRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        time.debugString(t, "time");
        grabWindow.debugString(t, "grabWindow");
        cursor.debugString(t, "cursor");
        t.decimal("detail", detail);
        deviceID.debugString(t, "deviceID");
        t.decimal("numModifiers", numModifiers);
        t.decimal("maskLen", maskLen);
        // The four CARD8 enumerations are each traced through their own enum class so the trace
        // shows a named value.
        t.enumeration("grabType", grabType, PassiveGrabType.class);
        t.enumeration("grabMode", grabMode, XIGrabMode.class);
        t.enumeration("pairedDeviceMode", pairedDeviceMode, GrabMode.class);
        t.enumeration("ownerEvents", ownerEvents, XBoolean.class);
        mask.debugString(t, "mask");
        // The whole modifiers array goes to the trace in one call under the label "modifiers".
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

        RawXInput2PassiveGrabDeviceRequest that = (RawXInput2PassiveGrabDeviceRequest) o;

        // Arrays.equals compares the modifier arrays element by element with RawMODIFIERS.equals,
        // so two separately decoded arrays can match; two empty arrays always match.
        return time.equals(that.time)
                && grabWindow.equals(that.grabWindow)
                && cursor.equals(that.cursor)
                && detail == that.detail
                && deviceID.equals(that.deviceID)
                && numModifiers == that.numModifiers
                && maskLen == that.maskLen
                && grabType == that.grabType
                && grabMode == that.grabMode
                && pairedDeviceMode == that.pairedDeviceMode
                && ownerEvents == that.ownerEvents
                && mask.equals(that.mask)
                && Arrays.equals(modifiers, that.modifiers);
    }

    @Override
    public int hashCode() {
        // Folds thirteen fields into the superclass hash with multiplier 31 in declaration order;
        // Arrays.hashCode covers the modifiers by content and gives 1 for an empty array.
        int result = super.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + grabWindow.hashCode();
        result = 31 * result + cursor.hashCode();
        result = 31 * result + detail;
        result = 31 * result + deviceID.hashCode();
        result = 31 * result + numModifiers;
        result = 31 * result + maskLen;
        result = 31 * result + grabType;
        result = 31 * result + grabMode;
        result = 31 * result + pairedDeviceMode;
        result = 31 * result + ownerEvents;
        result = 31 * result + mask.hashCode();
        result = 31 * result + Arrays.hashCode(modifiers);
        return result;
    }
}
