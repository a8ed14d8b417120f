/*
 * Holds a decoded XFixes GetCursorName request for one cursor. The constructor sets the XFIXES
 * major opcode and the GetCursorName minor opcode. Beyond the base class, the cursor decides
 * equality and hashing, and it is written unlabeled to the trace. createRealRequest passes the
 * client and this object to XFixesGetCursorNameRequest, and isQuery reports the request as one
 * expecting a reply.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesGetCursorNameRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesGetCursorNameRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawCURSOR cursor;

    public RawXFixesGetCursorNameRequest(
            final int clientIndex,
            final long sequenceNumber,
            @NotNull final RawCURSOR cursor) {

        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesGetCursorName, sequenceNumber);

        this.cursor = cursor;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The cursor comparison decides the result only when the base fields match.
        if (!super.equals(obj)) return false;

        final RawXFixesGetCursorNameRequest that = (RawXFixesGetCursorNameRequest)obj;

        return cursor.equals(that.cursor);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 3 and a cursor hash of 9 give 3 * 31 + 9 = 102.
        result = 31 * result + cursor.hashCode();
        return result;
    }

    @NotNull
    @Override
    public XFixesGetCursorNameRequest createRealRequest(final Client client) {
        return new XFixesGetCursorNameRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        // True because GetCursorName is answered with a reply naming the cursor.
        return true;
    }

    @Override
    protected void traceExtensionRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
        cursor.debugString(protocolDebugBuilder);
    }
}
