/*
 * Carries the decoded fields of an XInput GetDeviceMotionEvents request: start and stop timestamps
 * plus an 8-bit device id. The constructor fixes the XINPUT and XInputGetDeviceMotionEvents
 * opcodes and stores the pair of timestamps as given. createRealRequest hands this object and the
 * client to XInputGetDeviceMotionEventsRequest. The trace, equals and hashCode each cover all
 * three fields on top of the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetDeviceMotionEventsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetDeviceMotionEventsRequest extends RawExtensionRequest<XInputOpCode> {
    @NotNull
    public final RawTIMESTAMP start;
    @NotNull
    public final RawTIMESTAMP stop;
    @CARD8
    public final byte id;

    @PAD8(3)
    private static final int pad = 0;

    /**
     * start and stop must be non-null, because the trace, equals and hashCode call them without
     * checks.
     */
    public RawXInputGetDeviceMotionEventsRequest(int major_op, long seq, @NotNull RawTIMESTAMP start, @NotNull RawTIMESTAMP stop, byte id) {
        super(major_op, OpCode.XINPUT, XInputOpCode.XInputGetDeviceMotionEvents, seq);
        this.start = start;
        this.stop = stop;
        this.id = id;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Each timestamp writes its own trace entry, so the trace shows start, then stop, then id.
        start.debugString(protocolDebugBuilder);
        stop.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("id", id);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    @NotNull
    public XInputGetDeviceMotionEventsRequest createRealRequest(Client client) {
        return new XInputGetDeviceMotionEventsRequest(client, this);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawXInputGetDeviceMotionEventsRequest that = (RawXInputGetDeviceMotionEventsRequest) o;
        // The id byte is compared first, so a differing device returns before either timestamp's
        // equals runs.
        return id == that.id &&
                start.equals(that.start) &&
                stop.equals(that.stop);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + start.hashCode();
        result = 31 * result + stop.hashCode();
        result = 31 * result + (int) id;
        return result;
    }
}
