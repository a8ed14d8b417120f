/*
 * Holds one decoded XFixesSetCursorName request: the cursor, the declared byte count of the name
 * and the name as a String. Besides the usual createRealRequest for a Client, it also overrides
 * createSessionRequest for a SessionClient, so the same raw record can be turned into either kind
 * of request. Both conversions pass this whole object, so both read the same public fields.
 * Tracing, equality and hashing cover all three fields in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSetCursorNameRequest;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSetCursorNameSessionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The XFixesSetCursorName request as read from the wire; the fields keep the order of its envelope.
 */
public class RawXFixesSetCursorNameRequest extends RawExtensionRequest<XFixesOpCode> {

    @NotNull public final RawCURSOR cursor;

    /**
     * The declared byte count is stored beside the decoded name and is not checked against it
     * here.
     */
    @CARD16 public final int nbytes;

    /**
     * Already text, unlike the raw bytes kept by some other requests; equality and hashing use
     * String semantics.
     */
    @NotNull public final String name;

    public RawXFixesSetCursorNameRequest(int clientIndex, long sequenceNumber, @NotNull RawCURSOR cursor, int nbytes, @NotNull String name) {
        super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesSetCursorName, sequenceNumber);

        this.cursor = cursor;
        this.nbytes = nbytes;
        this.name = name;
    }

    @NotNull
    @Override
    public XFixesSetCursorNameRequest createRealRequest(Client client) {
        // Path used when the request is handled against a Client.
        return new XFixesSetCursorNameRequest(client, this);
    }

    @NotNull
    @Override
    public XFixesSetCursorNameSessionRequest createSessionRequest(SessionClient client) {
        // Second conversion path, used when the request is handled against a SessionClient; it
        // receives the same raw record as the Client path.
        return new XFixesSetCursorNameSessionRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        cursor.debugString(t, "cursor");
        t.decimal("nbytes", nbytes);
        // The name is traced as a string, while nbytes is traced separately, so any mismatch
        // between them shows in the log.
        t.string("name", name);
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

        RawXFixesSetCursorNameRequest that = (RawXFixesSetCursorNameRequest) o;

        // All three must match, so the same name with a different declared byte count gives two
        // unequal requests.
        return cursor.equals(that.cursor)
                && nbytes == that.nbytes
                && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + cursor.hashCode();
        result = 31 * result + nbytes;
        result = 31 * result + name.hashCode();
        return result;
    }
}
