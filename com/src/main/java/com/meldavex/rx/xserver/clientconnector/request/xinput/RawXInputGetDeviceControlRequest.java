/*
 * Carries the two decoded values of an XInput GetDeviceControl request: a 16-bit control type and
 * an 8-bit device id. The constructor fixes the XINPUT major opcode and the XInputGetDeviceControl
 * minor opcode. createRealRequest turns this raw form into the extension's request object, and
 * traceExtensionRequestData writes both values to the debug trace. equals and hashCode give value
 * equality that also includes whatever the superclass compares.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputGetDeviceControlRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputGetDeviceControlRequest extends RawExtensionRequest<XInputOpCode> {

    @CARD16
    public final int controlType;

    @CARD8
    public final byte id;

    @PAD8
    private static final int pad = 0;

    /**
     * Both opcodes are fixed here, so callers supply only the major_op value, the sequence number
     * and the two payload fields.
     */
    public RawXInputGetDeviceControlRequest(int major_op, long seq, int controlType, byte id) {
        super(major_op, OpCode.XINPUT, XInputOpCode.XInputGetDeviceControl, seq);
        this.controlType = controlType;
        this.id = id;
    }

    @NotNull
    @Override
    public XInputGetDeviceControlRequest createRealRequest(Client client) {
        return new XInputGetDeviceControlRequest(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("control type", controlType);
        protocolDebugBuilder.decimal("id", id);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass check runs before the cast so that state held by the superclass takes
        // part, and because getClass must match, a subclass instance never equals this one.
        if (!super.equals(o)) return false;
        RawXInputGetDeviceControlRequest that = (RawXInputGetDeviceControlRequest) o;
        return controlType == that.controlType &&
                id == that.id;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + controlType;
        // The byte id is sign-extended, so an id of 0xC8 adds -56 rather than 200; equals compares
        // the same bytes, so equal objects still hash alike.
        result = 31 * result + (int) id;
        return result;
    }

    @Override
    public boolean isQuery() {
        return true;
    }
}
