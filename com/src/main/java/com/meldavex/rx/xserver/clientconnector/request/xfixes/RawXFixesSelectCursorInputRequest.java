/*
 * Holds one decoded XFixesSelectCursorInput request: the window to watch and a 32-bit event mask.
 * The constructor fixes the XFIXES major opcode and the XFixesSelectCursorInput minor opcode in
 * the base class. createRealRequest passes this record to the Client-bound server request, which
 * reads the window and mask from the public fields. Tracing, equality and hashing cover both
 * fields in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSelectCursorInputRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XFixesSelectCursorInput request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXFixesSelectCursorInputRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawWINDOW window;

    /**
     * An X11 CARD32 in a Java int: a mask with the top bit set, such as 0x80000000, is stored as a
     * negative number but keeps every bit.
     */
    @CARD32 public final int eventMask;

    public RawXFixesSelectCursorInputRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window, int eventMask) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesSelectCursorInput, sequenceNumber);

        this.window = window;
        this.eventMask = eventMask;
    }

    @NotNull
    @Override
    public XFixesSelectCursorInputRequest createRealRequest(Client client) {
        return new XFixesSelectCursorInputRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        // The mask is traced as a decimal number, not as individual bit names.
        t.decimal("eventMask", eventMask);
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

        RawXFixesSelectCursorInputRequest that = (RawXFixesSelectCursorInputRequest) o;

        // Masks are compared as whole ints, so masks with the same bits set in any order of
        // selection are equal, and any single differing bit makes them unequal.
        return window.equals(that.window)
                && eventMask == that.eventMask;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        // The mask is added directly, so a negative stored value lowers the hash; overflow wraps
        // silently.
        result = 31 * result + eventMask;
        return result;
    }
}
