/*
 * Holds the arguments of an XInput ChangeDeviceControl request: a control type, a one-byte device
 * id and a RawDeviceResolutionControl body. The constructor fixes the XINPUT major opcode and the
 * ChangeDeviceControl minor opcode in the superclass. createRealRequest passes this object and the
 * Client to XInputChangeDeviceControlRequest. traceExtensionRequestData prints the control type
 * and the id, then lets the control print itself. equals and hashCode cover the same three fields
 * on top of the superclass.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDeviceResolutionControl;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputChangeDeviceControlRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawXInputChangeDeviceControlRequest extends RawExtensionRequest<XInputOpCode> {

    @CARD16
    public final int controlType;

    @CARD8
    public final byte id;

    @PAD8
    private final static int pad = 0;

    /**
     * The body type is fixed to the resolution control whatever controlType holds, and controlType
     * is kept as its own field.
     */
    @NotNull
    public final RawDeviceResolutionControl control;

    public RawXInputChangeDeviceControlRequest(
        int clientIndex, long sequenceNumber, int controlType, byte id, @NotNull RawDeviceResolutionControl control
    ) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputChangeDeviceControl, sequenceNumber);
        this.controlType = controlType;
        this.id = id;
        this.control = control;
    }

    @Override
    @NotNull
    public XInputChangeDeviceControlRequest createRealRequest(Client client) {
        return new XInputChangeDeviceControlRequest(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("control type", controlType);
        protocolDebugBuilder.decimal("id", id);
        control.debugString(protocolDebugBuilder);
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass rather than instanceof means a subclass instance never equals an instance
        // of this class, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawXInputChangeDeviceControlRequest that = (RawXInputChangeDeviceControlRequest) o;

        if (controlType != that.controlType) {
            return false;
        }
        if (id != that.id) {
            return false;
        }
        if (!control.equals(that.control)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + controlType;
        // The cast sign-extends the byte id, so for example 0x80 contributes -128.
        result = 31 * result + (int) id;
        result = 31 * result + control.hashCode();
        return result;
    }
}
