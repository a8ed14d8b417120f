/*
 * Stores a RENDER QueryPictIndexValues request decoded from the wire, holding one picture format.
 * The constructor stamps the RENDER major and QueryPictIndexValues minor opcodes on the base
 * request, and createRealRequest passes the record to the server-side request for a Client.
 * isQuery returns true. The format is the only field read by tracing, equals and hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderQueryPictIndexValuesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderQueryPictIndexValues request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderQueryPictIndexValuesRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * Format the request names, traced under the name format.
     */
    @NotNull public final RawPICTFORMAT format;

    public RawRenderQueryPictIndexValuesRequest(int clientIndex, long sequenceNumber, @NotNull RawPICTFORMAT format) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.QueryPictIndexValues, sequenceNumber);

        this.format = format;
    }

    @NotNull
    @Override
    public RenderQueryPictIndexValuesRequest createRealRequest(Client client) {
        return new RenderQueryPictIndexValuesRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        format.debugString(t, "format");
    }

    @Override
    public boolean isQuery() {
        // Returns true regardless of the format value.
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

        RawRenderQueryPictIndexValuesRequest that = (RawRenderQueryPictIndexValuesRequest) o;

        // Once the base check passes, two such requests differ only by format.
        return format.equals(that.format);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A base hash of 2 and a format hash of 4 give 31*2+4 = 66.
        result = 31 * result + format.hashCode();
        return result;
    }
}
