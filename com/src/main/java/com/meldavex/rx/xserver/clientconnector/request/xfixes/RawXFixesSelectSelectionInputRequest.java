/*
 * Holds one decoded XFixesSelectSelectionInput request: a window, a selection atom and a 32-bit
 * event mask. The constructor fixes the XFIXES major opcode and the XFixesSelectSelectionInput
 * minor opcode in the base class, leaving only the client index, sequence number and payload to
 * the caller. createRealRequest passes this record to the Client-bound server request, which reads
 * its public fields. Tracing, equality and hashing walk the three fields in the order they are
 * declared.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSelectSelectionInputRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XFixesSelectSelectionInput request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXFixesSelectSelectionInputRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawWINDOW window;

    @NotNull public final RawATOM selection;

    /**
     * Unsigned 32 bits held in an int, so a mask with the top bit set is stored as a negative
     * value without losing bits.
     */
    @CARD32 public final int eventMask;

    public RawXFixesSelectSelectionInputRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW window, @NotNull RawATOM selection, int eventMask) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesSelectSelectionInput, sequenceNumber);

        this.window = window;
        this.selection = selection;
        this.eventMask = eventMask;
    }

    @NotNull
    @Override
    public XFixesSelectSelectionInputRequest createRealRequest(Client client) {
        // A new server request is built on every call; nothing here caches or reuses one.
        return new XFixesSelectSelectionInputRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        // The atom writes its own labelled entry, so how it appears in the trace is decided by its
        // type, not here.
        selection.debugString(t, "selection");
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

        RawXFixesSelectSelectionInputRequest that = (RawXFixesSelectSelectionInputRequest) o;

        // Window and atom delegate to their own equals, while the mask is compared as a raw int
        // bit pattern.
        return window.equals(that.window)
                && selection.equals(that.selection)
                && eventMask == that.eventMask;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + selection.hashCode();
        // The mask is folded in last as a plain int; a negative stored mask adds a negative amount
        // and overflow wraps.
        result = 31 * result + eventMask;
        return result;
    }
}
