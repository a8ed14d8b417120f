/*
 * Handles the Render AddGlyphs request. It checks the version and the glyph set, then verifies
 * that the client sent exactly as many image bytes as all listed glyphs need at the set's depth.
 * It then cuts those bytes into one image buffer per glyph and adds each buffer to the set under
 * its ID. calcBytesForAllGlyphs totals the sizes first, so a length mismatch is rejected before
 * any glyph is added. The loop then walks the same glyph list in order while moving a byte offset
 * forward.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHINFO;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderAddGlyphsRequest;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.GLYPHSET;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSet;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSignature;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import org.jetbrains.annotations.NotNull;

public class RenderAddGlyphsRequest extends RenderExtensionRequest<RawRenderAddGlyphsRequest> {

    @NotNull
    private final GLYPHSET glyphset;

    public RenderAddGlyphsRequest(Client client, @NotNull RawRenderAddGlyphsRequest rawRequest) {
        super(client, rawRequest);
        glyphset = new GLYPHSET(this, raw.glyphset);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 0);
        GlyphSet vGlyphset = glyphset.validate();

        // A mismatch raises BadLength, using the same depth that each buffer in the loop is
        // created with.
        final int expectedBytes = calcBytesForAllGlyphs(vGlyphset.getFormat().getDepth());
        if (raw.getNBytes() != expectedBytes)
            throw new ErrorException("Wrong number of image bytes supplied; received " + raw.getNBytes() + ", expected " + expectedBytes, ErrorCode.BadLength);

        int byteIndex = 0;
        int i = 0;

        for (RawGLYPHINFO info : raw.glyphInfos) {
            // glyphIDs is read with the same index as glyphInfos, so the i-th ID names the i-th
            // glyph image.
            GlyphSignature signature = new GlyphSignature(raw.glyphIDs[i].value);
            IImageFormats imageFormats = ServerImageFormats.getImageFormat(client.getXserver());
            ImageBuffer buffer = new ImageBufferZPixmap(imageFormats, vGlyphset.getFormat().getDepth(), info.width, info.height);
            // Each glyph takes height rows of stride bytes. For example, a 12-row glyph with a
            // 12-byte stride takes 144 bytes, so the next glyph starts 144 bytes later.
            int nBytes = info.height * buffer.getStride();
            raw.copyBytes(buffer.getData(), byteIndex, nBytes);
            vGlyphset.addGlyph(signature, info, buffer);
            byteIndex += nBytes;
            i++;
        }
    }

    /**
     * Adds up every glyph's image size and raises BadAlloc as soon as the running total passes
     * Integer.MAX_VALUE, so the final cast cannot wrap.
     */
    private int calcBytesForAllGlyphs(int depth)
            throws ErrorException {
        long result = 0;

        for (final RawGLYPHINFO info : raw.glyphInfos) {
            result += getImageByteCount(info, depth);
            // Summed as long so the total can be checked against the int range
            if (result > Integer.MAX_VALUE)
                throw new ErrorException("Integer overflow from glyph image sizes", ErrorCode.BadAlloc);
        }

        return (int)result;
    }

    private long getImageByteCount(@NotNull RawGLYPHINFO info, int depth) {
        // Multiplying by 1L first makes the product a long, so a large height times stride cannot
        // overflow int before the caller's range check.
        return 1L * info.height * ServerImageFormats.instance.stride(info.width, depth);
    }
}
