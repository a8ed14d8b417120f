/*
 * Carries the one-byte device id of an XInput GetDeviceFocus request, with the major and minor
 * opcodes fixed by the constructor. The id is the only per-instance payload; the three-byte pad
 * field is static and constant, so it adds nothing to equals, hashCode or the trace.
 * createRealRequest wraps this object and the client into XInputGetDeviceFocusRequest, and isQuery
 * reports the request as a query.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetDeviceFocusRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetDeviceFocusRequest extends RawExtensionRequest<XInputOpCode> {
    @CARD8
    public final byte id;

    @SuppressWarnings("unused")
    @PAD8(3)
    private static final int pad = 0;

    public RawXInputGetDeviceFocusRequest(int major_op, long seq, byte id) {
        super(major_op, OpCode.XINPUT, XInputOpCode.XInputGetDeviceFocus, seq);
        this.id = id;
    }

    @Override
    @NotNull
    public XInputGetDeviceFocusRequest createRealRequest(Client client) {
        return new XInputGetDeviceFocusRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Only the id is traced, since the static pad field holds no per-request data.
        protocolDebugBuilder.decimal("id", id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawXInputGetDeviceFocusRequest that = (RawXInputGetDeviceFocusRequest) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Ids of 0x80 and above become negative ints here because the byte is sign-extended;
        // equality on the raw byte keeps this consistent with equals.
        result = 31 * result + (int) id;
        return result;
    }
}
