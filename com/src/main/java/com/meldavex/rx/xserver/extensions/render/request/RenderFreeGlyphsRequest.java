/*
 * Handles the RENDER FreeGlyphs request. It validates the glyph set, then walks the glyph list,
 * freeing each glyph the set holds and noting any it lacks, and raises the error only once the
 * whole list has been processed.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPH;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderFreeGlyphsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.GLYPHSET;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSet;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSignature;

import org.jetbrains.annotations.NotNull;

/**
 * Removes glyphs from a glyph set. Every glyph present is freed; a glyph the set lacks is then
 * reported as a Glyph error carrying its id.
 */
public class RenderFreeGlyphsRequest extends RenderExtensionRequest<RawRenderFreeGlyphsRequest> {
    @NotNull private final GLYPHSET glyphset;

    public RenderFreeGlyphsRequest(final Client client, @NotNull final RawRenderFreeGlyphsRequest rawRequest) {
        super(client, rawRequest);
        glyphset = new GLYPHSET(this, rawRequest.glyphset);
    }

    @Override
    public void runRequest() throws ErrorException {
        final GlyphSet vGlyphSet = glyphset.validate();
        // Holds only the last missing glyph. For example, with glyphs 5, 7 and 9 where 7 and 9 are
        // absent, glyph 5 is freed and the error carries 9.
        RawGLYPH missing = null;
        for (final RawGLYPH glyph : raw.glyphs) {
            final GlyphSignature signature = new GlyphSignature(glyph.value);
            if (vGlyphSet.isGlyphPresent(signature)) {
                vGlyphSet.freeGlyph(signature);
            } else {
                missing = glyph;
            }
        }
        // Raised after the loop, so glyphs already freed stay freed even when the request ends in
        // an error.
        if (missing != null) {
            throw new ErrorException("Unknown glyph", ErrorCode.RenderGlyph, missing.value);
        }
    }
}
