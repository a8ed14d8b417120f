/*
 * Carries an XInput2 request for an active grab of one device: grab window, time, cursor, device
 * id, the two grab modes, the owner-events flag, and an event mask with its separate length. The
 * constructor fixes the XInput major opcode and XInput2GrabDevice minor opcode and stores every
 * argument unchanged; createRealRequest then hands the object to the server-side request for a
 * client. The trace writes the fields in declaration order, and equals and hashCode cover all nine
 * on top of the superclass's comparison and hash.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2GrabDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2GrabDevice request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2GrabDeviceRequest extends RawExtensionRequest<XInputOpCode> {

    @NotNull public final RawWINDOW grabWindow;

    @NotNull public final RawTIMESTAMP time;

    @NotNull public final RawCURSOR cursor;

    /**
     * An int holds the full CARD16 device range 0 to 65535 without going negative.
     */
    @CARD16 public final int deviceID;

    @NotNull public final RawGRAB_MODE grabMode;

    /**
     * Uses the same RawGRAB_MODE type as grabMode; the two are traced and compared independently.
     */
    @NotNull public final RawGRAB_MODE pairedDeviceMode;

    /**
     * One raw byte shown through the XBoolean enumeration; no check limits it to 0 or 1.
     */
    @CARD8 @ENUM(XBoolean.class) public final byte ownerEvents;

    /**
     * Stored apart from the mask itself, so it can differ from the mask's own size and both take
     * part in equality and hashing.
     */
    @CARD16 public final int maskLen;

    @NotNull public final RawSETofNUMBER_MASK mask;

    /**
     * Every argument is stored exactly as given; no length is checked against the mask and no mode
     * is validated here.
     */
    public RawXInput2GrabDeviceRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW grabWindow, @NotNull RawTIMESTAMP time, @NotNull RawCURSOR cursor, int deviceID, @NotNull RawGRAB_MODE grabMode, @NotNull RawGRAB_MODE pairedDeviceMode, byte ownerEvents, int maskLen, @NotNull RawSETofNUMBER_MASK mask) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2GrabDevice, sequenceNumber);

        this.grabWindow = grabWindow;
        this.time = time;
        this.cursor = cursor;
        this.deviceID = deviceID;
        this.grabMode = grabMode;
        this.pairedDeviceMode = pairedDeviceMode;
        this.ownerEvents = ownerEvents;
        this.maskLen = maskLen;
        this.mask = mask;
    }

    @NotNull
    @Override
    public XInput2GrabDeviceRequest createRealRequest(Client client) {
        // The client and this object go to the server-side request's constructor; nothing is
        // resolved at this point.
        return new XInput2GrabDeviceRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        grabWindow.debugString(t, "grabWindow");
        time.debugString(t, "time");
        cursor.debugString(t, "cursor");
        t.decimal("deviceID", deviceID);
        grabMode.debugString(t, "grabMode");
        pairedDeviceMode.debugString(t, "pairedDeviceMode");
        // ownerEvents is traced as an XBoolean enumeration value, while maskLen goes out as a
        // plain decimal.
        t.enumeration("ownerEvents", ownerEvents, XBoolean.class);
        t.decimal("maskLen", maskLen);
        mask.debugString(t, "mask");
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

        RawXInput2GrabDeviceRequest that = (RawXInput2GrabDeviceRequest) o;

        // All nine fields must match; two requests with the same mask but a different maskLen are
        // not equal.
        return grabWindow.equals(that.grabWindow)
                && time.equals(that.time)
                && cursor.equals(that.cursor)
                && deviceID == that.deviceID
                && grabMode.equals(that.grabMode)
                && pairedDeviceMode.equals(that.pairedDeviceMode)
                && ownerEvents == that.ownerEvents
                && maskLen == that.maskLen
                && mask.equals(that.mask);
    }

    @Override
    public int hashCode() {
        // Folds the nine fields into the superclass hash with multiplier 31 in declaration order;
        // ownerEvents is a byte, so 0xFF is sign-extended and adds -1.
        int result = super.hashCode();
        result = 31 * result + grabWindow.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + cursor.hashCode();
        result = 31 * result + deviceID;
        result = 31 * result + grabMode.hashCode();
        result = 31 * result + pairedDeviceMode.hashCode();
        result = 31 * result + ownerEvents;
        result = 31 * result + maskLen;
        result = 31 * result + mask.hashCode();
        return result;
    }
}
