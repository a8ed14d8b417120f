/*
 * Keeps a RENDER FreeGlyphs request as decoded: a glyph set and the glyph ids listed with it. The
 * constructor sets the RENDER major and FreeGlyphs minor opcodes together with the client index
 * and sequence number. createRealRequest passes the record to the server-side request for a
 * Client. Tracing, equals and hashCode visit glyphset first and then the glyphs array, and nothing
 * here is reported as a created resource.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPH;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderFreeGlyphsRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderFreeGlyphs request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderFreeGlyphsRequest extends RawExtensionRequest<RenderOpCode> {

    @NotNull public final RawGLYPHSET glyphset;

    /**
     * Glyph ids in wire order; the array is stored as passed, and an empty array is kept as it is.
     */
    @NotNull public final RawGLYPH[] glyphs;

    public RawRenderFreeGlyphsRequest(int clientIndex, long sequenceNumber, @NotNull RawGLYPHSET glyphset, @NotNull RawGLYPH[] glyphs) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.FreeGlyphs, sequenceNumber);

        this.glyphset = glyphset;
        this.glyphs = glyphs;
    }

    @NotNull
    @Override
    public RenderFreeGlyphsRequest createRealRequest(Client client) {
        return new RenderFreeGlyphsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        glyphset.debugString(t);
        // The whole glyph array is traced under a single name.
        t.array("glyphs", glyphs);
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

        RawRenderFreeGlyphsRequest that = (RawRenderFreeGlyphsRequest) o;

        // Arrays.equals makes order matter: the same glyphs in a different order are not equal.
        return glyphset.equals(that.glyphset)
                && Arrays.equals(glyphs, that.glyphs);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + glyphset.hashCode();
        // Arrays.hashCode is also order sensitive and agrees with Arrays.equals, so equal requests
        // hash the same.
        result = 31 * result + Arrays.hashCode(glyphs);
        return result;
    }
}
