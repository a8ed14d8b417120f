/*
 * Represents a RENDER FreeGlyphSet request as read from the wire, carrying only a glyph set id.
 * The constructor stamps the base request with the RENDER major and FreeGlyphSet minor opcodes,
 * and createRealRequest wraps the record into the server-side request for a Client. It does not
 * override getCreatingResourceID. equals and hashCode add gsid to whatever the base class
 * compares.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderFreeGlyphSetRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderFreeGlyphSet request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderFreeGlyphSetRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * Glyph set the request names; it is not reported as a created resource.
     */
    @NotNull public final RawGLYPHSET gsid;

    public RawRenderFreeGlyphSetRequest(int clientIndex, long sequenceNumber, @NotNull RawGLYPHSET gsid) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.FreeGlyphSet, sequenceNumber);

        this.gsid = gsid;
    }

    @NotNull
    @Override
    public RenderFreeGlyphSetRequest createRealRequest(Client client) {
        return new RenderFreeGlyphSetRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Traced with the overload that takes no field name.
        gsid.debugString(t);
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

        RawRenderFreeGlyphSetRequest that = (RawRenderFreeGlyphSetRequest) o;

        // Once the class and base class checks pass, equality comes down to the glyph set id.
        return gsid.equals(that.gsid);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A base hash of 2 and a gsid hash of 5 give 31*2+5 = 67.
        result = 31 * result + gsid.hashCode();
        return result;
    }
}
