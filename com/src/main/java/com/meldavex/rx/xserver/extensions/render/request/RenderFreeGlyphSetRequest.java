/*
 * Handles the RENDER FreeGlyphSet request: the glyph set id is validated first, so an unknown id
 * raises the error and frees nothing, and then the id is freed through the server's resource
 * table.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderFreeGlyphSetRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.GLYPHSET;

import org.jetbrains.annotations.NotNull;

/**
 * Frees a glyph set id; an unknown id is a GlyphSet error.
 */
public class RenderFreeGlyphSetRequest extends RenderExtensionRequest<RawRenderFreeGlyphSetRequest> {
    @NotNull private final GLYPHSET gsid;

    public RenderFreeGlyphSetRequest(final Client client, @NotNull final RawRenderFreeGlyphSetRequest rawRequest) {
        super(client, rawRequest);
        gsid = new GLYPHSET(this, rawRequest.gsid);
    }

    @Override
    public void runRequest() throws ErrorException {
        gsid.validate();
        // Frees by the id the client sent, looked up again through the resource table rather than
        // through the validated object.
        ResourceUtil.freeResource(client.getXserver(), gsid.getXID());
    }
}
