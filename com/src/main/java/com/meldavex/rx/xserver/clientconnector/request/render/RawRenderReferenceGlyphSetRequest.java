/*
 * Records a RENDER ReferenceGlyphSet request as decoded: a new glyph set id and the id of an
 * existing set. The constructor fixes the RENDER major and ReferenceGlyphSet minor opcodes, and
 * createRealRequest wraps the record for a Client. getCreatingResourceID reports gsid and never
 * existing. equals and hashCode include both ids, in that order.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderReferenceGlyphSetRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderReferenceGlyphSet request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderReferenceGlyphSetRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * Id being created, and the one getCreatingResourceID returns.
     */
    @NotNull public final RawGLYPHSET gsid;

    /**
     * Id of the already existing set; it is not reported as a created resource.
     */
    @NotNull public final RawGLYPHSET existing;

    public RawRenderReferenceGlyphSetRequest(int clientIndex, long sequenceNumber, @NotNull RawGLYPHSET gsid, @NotNull RawGLYPHSET existing) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.ReferenceGlyphSet, sequenceNumber);

        this.gsid = gsid;
        this.existing = existing;
    }

    @NotNull
    @Override
    public RenderReferenceGlyphSetRequest createRealRequest(Client client) {
        return new RenderReferenceGlyphSetRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Both ids go through the unnamed debugString overload, gsid first.
        gsid.debugString(t);
        existing.debugString(t);
    }

    @Override
    public int getCreatingResourceID() {
        return gsid.value;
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

        RawRenderReferenceGlyphSetRequest that = (RawRenderReferenceGlyphSetRequest) o;

        // Swapping gsid and existing gives an unequal request, since each is compared only with
        // its counterpart.
        return gsid.equals(that.gsid)
                && existing.equals(that.existing);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + gsid.hashCode();
        // The order of folding matters: with a base hash of 0, a gsid hash of 1 and an existing
        // hash of 2 the result is 31*1+2 = 33, while swapping the ids gives 31*2+1 = 63.
        result = 31 * result + existing.hashCode();
        return result;
    }
}
