/*
 * Creates a glyph set under a new id for a given picture format. It checks the id, resolves the
 * format id and requires a Direct format, raising BadMatch otherwise. It then builds a GlyphSet
 * from the id and format and registers it with the client as a glyph-set resource.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateGlyphSetRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.GLYPHSET;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTFORMAT;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSet;
import com.meldavex.rx.xserver.extensions.render.structures.PictType;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import org.jetbrains.annotations.NotNull;

public class RenderCreateGlyphSetRequest extends RenderExtensionRequest<RawRenderCreateGlyphSetRequest> {
    @NotNull private final GLYPHSET gsid;
    @NotNull private final PICTFORMAT format;

    public RenderCreateGlyphSetRequest(final Client client, @NotNull final RawRenderCreateGlyphSetRequest rawRequest) {
        super(client, rawRequest);
        gsid = new GLYPHSET(this, rawRequest.gsid);
        format = new PICTFORMAT(this, rawRequest.format);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 0);

        // The id is checked before the format, so a request with both a taken id and a bad format
        // reports the id error.
        assertLegalNewResource(gsid.getValue());

        final IPictFormInfo vFormat = format.validate();
        // Any format type other than Direct is refused, so a glyph set is only ever built on a
        // Direct format.
        if (vFormat.getType() != PictType.Direct) {
            throw new ErrorException("Format must be of Direct type", ErrorCode.BadMatch);
        }

        final GlyphSet glyphset = new GlyphSet(gsid.getXID(), vFormat);
        final IResourceType rtGlyphSet = client.getXserver().getGlobals().getResourceTypeManager().rtRenderGlyphSet;
        // The resource is registered under the same XID the GlyphSet was built with, which keeps
        // the lookup id and the object's own id in agreement.
        client.addResource(new Resource(client, gsid.getXID(), rtGlyphSet, glyphset));
    }
}
