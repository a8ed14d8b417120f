/*
 * Holds the decoded fields of an XInput grab-device request as immutable values and connects them
 * to the server side. createRealRequest hands the client and this record to
 * XInputGrabDeviceRequest. traceExtensionRequestData writes every field to a ProtocolDebugBuilder.
 * equals and hashCode check base-class state first and then every field here. The events array's
 * annotation names nevents as its count and CARD32 as the wire type of each element.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGrabDeviceRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * alternative to xcb_xinput_grab_device_request_t
 */
public class RawXInputGrabDeviceRequest extends RawExtensionRequest<XInputOpCode> {

    /** The grab window */
    @NotNull public final RawWINDOW wid;

    /** Time when the grab will take effect */
    @NotNull public final RawTIMESTAMP timeStamp;

    /** The number of event-classes in the input list */
    @CARD16 public final int nevents;

    /** The device mode */
    @NotNull public final RawGRAB_MODE thisMode;

    /** The device mode of the other-devices */
    @NotNull public final RawGRAB_MODE otherMode;

    /** Boolean: be owner of events */
    @ENUM(XBoolean.class)
    public final byte ownerEvents;

    /** The device to grab */
    @CARD8
    public final byte id;

    /** padding */
    @PAD8(2)
    static final int pad=0;

    /** The event-classes */
    @NotNull
    @OBJECT_ARRAY(value = "that.nevents", rawType = WireTypeEnum.CARD32)
    public final int[] events;

    /**
     * Stores every argument as given, with no checks, and keeps events by reference. nevents and
     * events.length are stored separately, so equals and hashCode compare both.
     */
    public RawXInputGrabDeviceRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid,
                                      @NotNull RawTIMESTAMP timeStamp, int nevents, @NotNull RawGRAB_MODE thisMode,
                                      @NotNull RawGRAB_MODE otherMode, byte ownerEvents, byte id,
                                      @NotNull int[] events) {
        // The major opcode XINPUT and the minor opcode XInputGrabDevice identify the request type
        // to the base class, so no field here repeats them.
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputGrabDevice, sequenceNumber);

        this.wid = wid;
        this.timeStamp = timeStamp;
        this.nevents = nevents;
        this.thisMode = thisMode;
        this.otherMode = otherMode;
        this.ownerEvents = ownerEvents;
        // id is a signed Java byte holding an unsigned CARD8, so device 200 is stored as -56;
        // ownerEvents is a byte in the same way.
        this.id = id;
        this.events = events;
    }


    @NotNull
    @Override
    public XInputGrabDeviceRequest createRealRequest(Client client) {
        // The raw record keeps only the client index, so the caller supplies the connected Client.
        return new XInputGrabDeviceRequest(client, this);
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {

        // Fields are traced in declaration order, and the two grab modes get the labels
        // this_device and other_device rather than their field names.
        wid.debugString(protocolDebugBuilder);
        timeStamp.debugString(protocolDebugBuilder);

        protocolDebugBuilder.decimal("nevents", nevents);
        thisMode.debugString(protocolDebugBuilder, "this_device");
        otherMode.debugString(protocolDebugBuilder, "other_device");
        protocolDebugBuilder.decimal("ownerEvents", ownerEvents);
        protocolDebugBuilder.decimal("id", id);
        protocolDebugBuilder.array("events", events);
    }

    /**
     * Equal only when the base-class state matches and every field here matches; events is
     * compared by content with Arrays.equals, not by reference.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputGrabDeviceRequest that = (RawXInputGrabDeviceRequest) o;

        if (id != that.id) return false;
        if (nevents != that.nevents) return false;
        if (ownerEvents != that.ownerEvents) return false;
        if (!Arrays.equals(events, that.events)) return false;
        if (!otherMode.equals(that.otherMode)) return false;
        if (!thisMode.equals(that.thisMode)) return false;
        if (!timeStamp.equals(that.timeStamp)) return false;
        if (!wid.equals(that.wid)) return false;

        return true;
    }

    public int hashCode() {
        // Folds in the base hash and then each field with the multiply-by-31 step, hashing events
        // by content to agree with equals. The byte casts sign-extend, so an id of -56 adds -56.
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        result = 31 * result + timeStamp.hashCode();
        result = 31 * result + nevents;
        result = 31 * result + thisMode.hashCode();
        result = 31 * result + otherMode.hashCode();
        result = 31 * result + (int) ownerEvents;
        result = 31 * result + (int) id;
        result = 31 * result + Arrays.hashCode(events);
        return result;
    }
}
