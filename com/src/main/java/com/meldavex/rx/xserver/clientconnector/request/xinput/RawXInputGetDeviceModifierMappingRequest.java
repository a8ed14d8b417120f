/*
 * Carries the one-byte device id of an XInput GetDeviceModifierMapping request, with the XINPUT
 * and XInputGetDeviceModifierMapping opcodes fixed by the constructor. createRealRequest pairs
 * this object with the client to build XInputGetDeviceModifierMappingRequest. The id alone is
 * traced, compared and hashed on top of the superclass state, since the three-byte pad is a static
 * constant.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetDeviceModifierMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetDeviceModifierMappingRequest extends RawExtensionRequest<XInputOpCode> {
    @CARD8
    public final byte id;

    @SuppressWarnings("unused")
    @PAD8(3)
    private static final int pad = 0;

    /**
     * Only the id varies per request; the sequence number and major_op come from the caller and go
     * straight to the superclass.
     */
    public RawXInputGetDeviceModifierMappingRequest(int major_op, long seq, byte id) {
        super(major_op, OpCode.XINPUT, XInputOpCode.XInputGetDeviceModifierMapping, seq);
        this.id = id;
    }

    @Override
    @NotNull
    public XInputGetDeviceModifierMappingRequest createRealRequest(Client client) {
        return new XInputGetDeviceModifierMappingRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("id", id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawXInputGetDeviceModifierMappingRequest that = (RawXInputGetDeviceModifierMappingRequest) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The byte is sign-extended, so id 0x90 contributes -112; equals uses the same byte, which
        // keeps equal objects on equal hashes.
        result = 31 * result + (int) id;
        return result;
    }
}
