/*
 * Carries the decoded fields of an XInput GetDeviceKeyMapping request: an 8-bit device id, a key
 * code and an 8-bit count, behind fixed XINPUT and XInputGetDeviceKeyMapping opcodes.
 * createRealRequest passes this object and the client to XInputGetDeviceKeyMappingRequest.
 * traceExtensionRequestData writes the three values in the order id, code, count. equals and
 * hashCode cover all three fields plus the superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetDeviceKeyMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetDeviceKeyMappingRequest extends RawExtensionRequest<XInputOpCode> {
    @CARD8
    public final byte id;
    @NotNull
    public final RawKEYCODE code;
    @CARD8
    public final int count;

    @PAD8
    private static final int pad = 0;

    /**
     * code must be non-null, because the trace, equals and hashCode call into it without a check.
     */
    public RawXInputGetDeviceKeyMappingRequest(int major_op, long seq, byte id, @NotNull RawKEYCODE code, int count) {
        super(major_op, OpCode.XINPUT, XInputOpCode.XInputGetDeviceKeyMapping, seq);
        this.id = id;
        this.code = code;
        this.count = count;
    }

    @Override
    @NotNull
    public XInputGetDeviceKeyMappingRequest createRealRequest(Client client) {
        return new XInputGetDeviceKeyMappingRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("id", id);
        code.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("count", count);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawXInputGetDeviceKeyMappingRequest that = (RawXInputGetDeviceKeyMappingRequest) o;
        // The primitive comparisons run first, so a differing count or id returns before
        // code.equals is called.
        return count == that.count &&
                id == that.id &&
                code.equals(that.code);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) id;
        result = 31 * result + code.hashCode();
        // The order of fields in the hash differs from equals, but both cover the same three
        // fields, so equal requests still hash alike.
        result = 31 * result + count;
        return result;
    }
}
