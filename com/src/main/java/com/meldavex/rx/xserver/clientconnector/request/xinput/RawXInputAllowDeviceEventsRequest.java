/*
 * Holds the arguments of an XInput AllowDeviceEvents request in final fields: a timestamp, a
 * device mode and a one-byte device id. The constructor tags the superclass with the XINPUT major
 * opcode and the AllowDeviceEvents minor opcode. createRealRequest hands this object and a Client
 * to XInputAllowDeviceEvents, and traceExtensionRequestData writes the same three fields to a
 * debug builder. equals and hashCode work by value over the inherited state plus these fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICEMODE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputAllowDeviceEvents;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputAllowDeviceEventsRequest extends RawExtensionRequest<XInputOpCode> {
    @NotNull
    public final RawTIMESTAMP time;

    @NotNull
    public final RawDEVICEMODE mode;

    @CARD8
    public final byte id;

    /**
     * Static, so it holds no per-request data and takes no part in equals or hashCode; only its
     * annotation records the two-byte gap.
     */
    @PAD16
    private final static int pad = 0;


    public RawXInputAllowDeviceEventsRequest(int clientIndex, long sequenceNumber, @NotNull RawTIMESTAMP time, @NotNull RawDEVICEMODE mode, byte id) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputAllowDeviceEvents, sequenceNumber);
        this.time = time;
        this.mode = mode;
        this.id = id;
    }

    @Override
    @NotNull
    public XInputAllowDeviceEvents createRealRequest(Client client) {
        return new XInputAllowDeviceEvents(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        time.debugString(protocolDebugBuilder);
        mode.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("id", id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInputAllowDeviceEventsRequest that = (RawXInputAllowDeviceEventsRequest) o;

        return id == that.id && mode.equals(that.mode) && time.equals(that.time);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + time.hashCode();
        result = 31 * result + mode.hashCode();
        // The cast sign-extends the byte, so an id of 0xFF adds -1 rather than 255. equals
        // compares the same signed values, so the two stay consistent.
        result = 31 * result + (int) id;
        return result;
    }
}
