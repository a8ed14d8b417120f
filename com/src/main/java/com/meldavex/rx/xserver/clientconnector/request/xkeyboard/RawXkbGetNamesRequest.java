/*
 * Holds the decoded device spec and the which set of an XkbGetNames request beside the superclass
 * header state. createRealRequest builds the request the server runs for the given client,
 * traceExtensionRequestData writes both fields in order, isQuery answers true, and equals with
 * hashCode compare both fields after the header.
 */
package com.meldavex.rx.xserver.clientconnector.request.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.request.XkbGetNamesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XkbGetNames request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXkbGetNamesRequest extends RawExtensionRequest<XKeyboardOpCode> {

    @NotNull public final RawDEVICE_SPEC deviceSpec;

    /**
     * Stored as the decoded set object and traced through its own debugString, not as a number.
     */
    @NotNull public final RawSETofNameDetail which;

    /**
     * Opcodes X_KEYBOARD and XkbGetNames are fixed; both objects are stored as passed.
     */
    public RawXkbGetNamesRequest(int clientIndex, long sequenceNumber, @NotNull RawDEVICE_SPEC deviceSpec, @NotNull RawSETofNameDetail which) {
        super(clientIndex, OpCode.X_KEYBOARD, XKeyboardOpCode.XkbGetNames, sequenceNumber);

        this.deviceSpec = deviceSpec;
        this.which = which;
    }

    @NotNull
    @Override
    public XkbGetNamesRequest createRealRequest(Client client) {
        return new XkbGetNamesRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        deviceSpec.debugString(t, "deviceSpec");
        which.debugString(t, "which");
    }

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
        if (!super.equals(o)) {
            return false;
        }

        RawXkbGetNamesRequest that = (RawXkbGetNamesRequest) o;

        // Both fields compare through their own equals, so their equality rules decide the
        // outcome.
        return deviceSpec.equals(that.deviceSpec)
                && which.equals(that.which);
    }

    @Override
    public int hashCode() {
        // With base 1, device spec hash 2 and which hash 3, the steps give 33, then 1026.
        int result = super.hashCode();
        result = 31 * result + deviceSpec.hashCode();
        result = 31 * result + which.hashCode();
        return result;
    }
}
