/*
 * Carries the decoded device spec of an XkbGetControls request beside the superclass header state.
 * createRealRequest converts it into the request the server runs for the given client, tracing
 * writes the single field, and equals with hashCode compare it by value after the header.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetControlsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XkbGetControls request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXkbGetControlsRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull public final RawDEVICE_SPEC deviceSpec;

    /**
     * Major opcode X_KEYBOARD and minor opcode XkbGetControls are fixed; the device spec is stored
     * as passed.
     */
    public RawXkbGetControlsRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_SPEC deviceSpec) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetControls, sequenceNumber);

        this.deviceSpec = deviceSpec;
    }

    @NotNull
    @Override
    public XkbGetControlsRequest createRealRequest(Client client) {
        return new XkbGetControlsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        deviceSpec.debugString(t, "deviceSpec");
    }

    /**
     * Constant true, independent of the device spec.
     */
    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The superclass comparison runs first, so differing header state makes the result false
        // before deviceSpec is looked at.
        if (!super.equals(o)) {
            return false;
        }

        RawXkbGetControlsRequest that = (RawXkbGetControlsRequest) o;

        return deviceSpec.equals(that.deviceSpec);
    }

    @Override
    public int hashCode() {
        // Computes 31 * base + device spec hash; a base of 2 and a spec hash of 5 give 67.
        int result = super.hashCode();
        result = 31 * result + deviceSpec.hashCode();
        return result;
    }
}
