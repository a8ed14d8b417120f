/*
 * Holds a decoded XFixes HideCursor request for one window. The constructor fixes the XFIXES major
 * opcode and the HideCursor minor opcode. Beyond the base class, the window decides equality and
 * hashing, and it is the only item written to the trace. createRealRequest passes the client and
 * this object to XFixesHideCursorRequest. Unlike the cursor queries in this package, this request
 * keeps the base isQuery answer.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesHideCursorRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesHideCursorRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawWINDOW window;

    public RawXFixesHideCursorRequest(
            final int clientIndex,
            final long sequenceNumber,
            @NotNull final RawWINDOW window) {

        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesHideCursor, sequenceNumber);

        this.window = window;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Both the exact class match and the base check must pass before the windows are compared.
        if (!super.equals(obj)) return false;

        final RawXFixesHideCursorRequest that = (RawXFixesHideCursorRequest)obj;

        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 1 and a window hash of 6 give 1 * 31 + 6 = 37.
        result = 31 * result + window.hashCode();
        return result;
    }

    @NotNull
    @Override
    public XFixesHideCursorRequest createRealRequest(final Client client) {
        return new XFixesHideCursorRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        window.debugString(protocolDebugBuilder);
    }
}
