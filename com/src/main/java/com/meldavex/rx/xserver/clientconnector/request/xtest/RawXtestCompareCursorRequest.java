/*
 * Carries the window and cursor ids of an XTEST CompareCursor request and builds
 * XtestCompareCursorRequest from them. Equality and hashing handle null ids. isQuery is overridden
 * to return true, unlike the other XTEST raw requests here. Tracing writes each id through its own
 * debugString.
 */
package com.meldavex.rx.xserver.clientconnector.request.xtest;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.extensions.xtest.request.XtestCompareCursorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXtestCompareCursorRequest extends RawExtensionRequest<XTestOpCode>
{
    public final RawWINDOW windowId;
    public final RawCURSOR cursorId;

    public RawXtestCompareCursorRequest(final int clientIndex,
                                        		    final long sequenceNumber,
                                            final RawWINDOW windowId,
                                            final RawCURSOR cursorId)
    {
        // The XTEST extension opcode and the CompareCursor minor opcode are fixed for every
        // instance.
        super(clientIndex, OpCode.XTEST, XTestOpCode.XTESTCompareCursor, sequenceNumber);
        this.windowId = windowId;
        this.cursorId = cursorId;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXtestCompareCursorRequest that = (RawXtestCompareCursorRequest) o;

        // These comparisons tolerate null, so two requests that both have a null id count as equal
        // in that field.
        if (cursorId != null ? !cursorId.equals(that.cursorId) : that.cursorId != null) return false;
        if (windowId != null ? !windowId.equals(that.windowId) : that.windowId != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // A null id adds 0, which keeps hashCode consistent with the null-tolerant equals.
        result = 31 * result + (windowId != null ? windowId.hashCode() : 0);
        result = 31 * result + (cursorId != null ? cursorId.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public XtestCompareCursorRequest createRealRequest(Client client) {
        return new XtestCompareCursorRequest(client, this);
    }

    @Override
    public boolean isQuery() { return true; }

    @Override
    protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        // Tracing dereferences both ids with no null check, so it needs both to be set, unlike
        // equals and hashCode.
        windowId.debugString(protocolDebugBuilder);
        cursorId.debugString(protocolDebugBuilder);
    }
}
