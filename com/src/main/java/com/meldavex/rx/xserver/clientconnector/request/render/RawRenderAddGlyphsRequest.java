/*
 * Carries the decoded fields of a RENDER AddGlyphs request: the target glyph set, a glyph count,
 * the glyph ids, their per-glyph info records, and the image bytes for all the glyphs in one
 * array. The constructor sets the RENDER major opcode and the AddGlyphs minor opcode. getNBytes
 * and copyBytes let the real request size and slice the image bytes without touching the array
 * directly. createRealRequest wraps this object for the given client. equals and hashCode compare
 * all three arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPH;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderAddGlyphsRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderAddGlyphs request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderAddGlyphsRequest extends RawExtensionRequest<RenderOpCode> {

    @NotNull public final RawGLYPHSET glyphset;

    /**
     * A CARD32 held in a Java int, so wire values of 2^31 or more read as negative. It is stored
     * as given and not checked against the lengths of glyphIDs or glyphInfos.
     */
    @CARD32 public final int nGlyphs;

    @NotNull public final RawGLYPH[] glyphIDs;

    @NotNull public final RawGLYPHINFO[] glyphInfos;

    @NotNull public final byte[] data;

    public RawRenderAddGlyphsRequest(int clientIndex, long sequenceNumber, @NotNull RawGLYPHSET glyphset, int nGlyphs, @NotNull RawGLYPH[] glyphIDs, @NotNull RawGLYPHINFO[] glyphInfos, @NotNull byte[] data) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.AddGlyphs, sequenceNumber);

        this.glyphset = glyphset;
        this.nGlyphs = nGlyphs;
        this.glyphIDs = glyphIDs;
        this.glyphInfos = glyphInfos;
        this.data = data;
    }

    /**
     * @return the number of image bytes sent for all the glyphs
     */
    public int getNBytes() {
        // The count comes from the array length, not from nGlyphs, so it matches whatever bytes
        // were actually stored.
        return data.length;
    }

    /**
     * Copies nBytes image bytes, starting at byteIndex of the glyph data, to the start of dest.
     */
    public void copyBytes(@NotNull byte[] dest, int byteIndex, int nBytes) {
        // Always writes from dest[0]; byteIndex 8 with nBytes 4 copies data[8..11] into
        // dest[0..3]. A range past either array's end makes System.arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(data, byteIndex, dest, 0, nBytes);
    }

    @NotNull
    @Override
    public RenderAddGlyphsRequest createRealRequest(Client client) {
        return new RenderAddGlyphsRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        // Unlike the other fields, the glyph set's debugString is called with no field-name
        // argument.
        glyphset.debugString(t);
        t.decimal("nGlyphs", nGlyphs);
        t.array("glyphIDs", glyphIDs);
        t.array("glyphInfos", glyphInfos);
        // The whole image array is traced, so the trace grows with the glyph data.
        t.array("data", data);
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

        RawRenderAddGlyphsRequest that = (RawRenderAddGlyphsRequest) o;

        // Arrays.equals compares element by element, so two requests read from identical bytes
        // match even though they hold separate arrays.
        return glyphset.equals(that.glyphset)
                && nGlyphs == that.nGlyphs
                && Arrays.equals(glyphIDs, that.glyphIDs)
                && Arrays.equals(glyphInfos, that.glyphInfos)
                && Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + glyphset.hashCode();
        result = 31 * result + nGlyphs;
        // Arrays.hashCode hashes array content, which keeps hashCode consistent with the
        // content-based equals above.
        result = 31 * result + Arrays.hashCode(glyphIDs);
        result = 31 * result + Arrays.hashCode(glyphInfos);
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }
}
