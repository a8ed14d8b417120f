/*
 * Records a RENDER CreateGlyphSet request as decoded from the wire: the id of the glyph set to
 * create and a picture format. The constructor fixes the RENDER major and CreateGlyphSet minor
 * opcodes on the base request. createRealRequest wraps this record into the server-side request
 * for a Client. getCreatingResourceID exposes the glyph set id, and equals and hashCode both cover
 * gsid and format on top of the base class fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderCreateGlyphSetRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderCreateGlyphSet request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderCreateGlyphSetRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * Id of the new glyph set; its value field is what getCreatingResourceID returns.
     */
    @NotNull public final RawGLYPHSET gsid;

    @NotNull public final RawPICTFORMAT format;

    public RawRenderCreateGlyphSetRequest(int clientIndex, long sequenceNumber, @NotNull RawGLYPHSET gsid, @NotNull RawPICTFORMAT format) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.CreateGlyphSet, sequenceNumber);

        this.gsid = gsid;
        this.format = format;
    }

    @NotNull
    @Override
    public RenderCreateGlyphSetRequest createRealRequest(Client client) {
        return new RenderCreateGlyphSetRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Unlike format below, gsid is traced through the overload that takes no field name.
        gsid.debugString(t);
        format.debugString(t, "format");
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

        RawRenderCreateGlyphSetRequest that = (RawRenderCreateGlyphSetRequest) o;

        // format takes part in equality, so the same id with a different format counts as a
        // different request.
        return gsid.equals(that.gsid)
                && format.equals(that.format);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + gsid.hashCode();
        // Two fields are folded in with 31: a base hash of 0, a gsid hash of 5 and a format hash
        // of 7 give 31*5+7 = 162.
        result = 31 * result + format.hashCode();
        return result;
    }
}
