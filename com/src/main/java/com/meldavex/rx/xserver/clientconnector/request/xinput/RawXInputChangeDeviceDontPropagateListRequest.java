/*
 * Holds the arguments of an XInput ChangeDeviceDontPropagateList request: a target window, an
 * event-class count, a ListMode value and the event-class array. The constructor fixes the XINPUT
 * major opcode and this request's minor opcode in the superclass. createRealRequest hands this
 * object and the Client to XInputChangeDeviceDontPropagateListRequest. Tracing prints the window,
 * the count, the mode by its ListMode name and the array. equals and hashCode compare the array by
 * content through Arrays.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.ListMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputChangeDeviceDontPropagateListRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawXInputChangeDeviceDontPropagateListRequest extends RawExtensionRequest<XInputOpCode> {

    @NotNull
    public final RawWINDOW wid;

    @INT16
    public final int nevents;

    /**
     * Kept as a raw int rather than a ListMode constant; the ENUM annotation and the enumeration
     * call in tracing both name ListMode as the type used to read it.
     */
    @ENUM(ListMode.class)
    public final int mode;
    @PAD8
    private final static int pad = 0;

    /**
     * The annotation takes its element count from the expression that.nevents and gives each
     * element a CARD32 wire type, so with nevents 3 the array holds three 32-bit classes. The
     * constructor itself does not compare nevents with eventClasses.length.
     */
    @OBJECT_ARRAY(value = "that.nevents", rawType = WireTypeEnum.CARD32)
    public final int[] eventClasses;

    public RawXInputChangeDeviceDontPropagateListRequest(
        int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid, int nevents, int mode, int[] eventClasses
    ) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputChangeDeviceDontPropagateList, sequenceNumber);
        this.wid = wid;
        this.nevents = nevents;
        this.mode = mode;
        this.eventClasses = eventClasses;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        wid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("nevents", nevents);
        protocolDebugBuilder.enumeration("mode", mode, ListMode.class);
        protocolDebugBuilder.array("eventClasses", eventClasses);
    }

    @NotNull
    @Override
    public XInputChangeDeviceDontPropagateListRequest createRealRequest(Client client) {
        return new XInputChangeDeviceDontPropagateListRequest(client, this);
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawXInputChangeDeviceDontPropagateListRequest that = (RawXInputChangeDeviceDontPropagateListRequest) o;

        if (mode != that.mode) {
            return false;
        }
        if (nevents != that.nevents) {
            return false;
        }
        if (!wid.equals(that.wid)) {
            return false;
        }
        // Arrays.equals compares element by element and treats two null arrays as equal, matching
        // the null guard in hashCode.
        if (!Arrays.equals(eventClasses, that.eventClasses)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        result = 31 * result + nevents;
        result = 31 * result + mode;
        result = 31 * result + (eventClasses != null ? Arrays.hashCode(eventClasses) : 0);
        return result;
    }
}
