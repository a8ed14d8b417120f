/*
 * Carries an XInput2 request for the event selections on a window; the window is its only own
 * field. The constructor fixes the XInput major opcode and XInput2GetSelectedEvents minor opcode,
 * and createRealRequest hands the object to the server-side request for a client. The request
 * always reports itself as a query, and equals and hashCode combine the window with the
 * superclass's comparison and hash.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInput2GetSelectedEventsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XInput2GetSelectedEvents request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXInput2GetSelectedEventsRequest extends RawExtensionRequest<XInputOpCode> {

    @NotNull public final RawWINDOW window;

    public RawXInput2GetSelectedEventsRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window) {
        super(clientIndex, OpCode.XINPUT, XInputOpCode.XInput2GetSelectedEvents, sequenceNumber);

        this.window = window;
    }

    @NotNull
    @Override
    public XInput2GetSelectedEventsRequest createRealRequest(Client client) {
        // The client and this object go to the server-side request's constructor; the window is
        // not resolved here.
        return new XInput2GetSelectedEventsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // The window writes itself to the trace under the label "window".
        window.debugString(t, "window");
    }

    /**
     * Returns true for every window; no field is read.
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
        if (!super.equals(o)) {
            return false;
        }

        RawXInput2GetSelectedEventsRequest that = (RawXInput2GetSelectedEventsRequest) o;

        // Matching rests on the superclass comparison and RawWINDOW's equals.
        return window.equals(that.window);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash h and window hash w the result is 31h+w.
        result = 31 * result + window.hashCode();
        return result;
    }
}
