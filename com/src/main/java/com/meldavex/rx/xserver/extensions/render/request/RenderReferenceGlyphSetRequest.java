/*
 * Creates a second glyph-set id that names an existing glyph set. The new id is checked to be free
 * and legal, and the existing id is resolved to its GlyphSet. A resource of the Render glyph-set
 * type is then added under the new id, holding that same object rather than a new one.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderReferenceGlyphSetRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.GLYPHSET;
import com.meldavex.rx.xserver.extensions.render.structures.GlyphSet;

import org.jetbrains.annotations.NotNull;

public class RenderReferenceGlyphSetRequest extends RenderExtensionRequest<RawRenderReferenceGlyphSetRequest> {
    @NotNull
    private final GLYPHSET gsid;
    @NotNull
    private final GLYPHSET existing;

    public RenderReferenceGlyphSetRequest(Client client, @NotNull final RawRenderReferenceGlyphSetRequest rawRequest) {
        super(client, rawRequest);
        gsid = new GLYPHSET(this, rawRequest.gsid);
        existing = new GLYPHSET(this, rawRequest.existing);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 0);

        // Both checks run before the resource is added, so a bad new id or an unknown existing set
        // adds nothing.
        assertLegalNewResource(gsid.getValue());
        GlyphSet vExisting = existing.validate();

        IResourceType rtGlyphSet = client.getXserver().getGlobals().getResourceTypeManager().rtRenderGlyphSet;
        client.addResource(new Resource(client, gsid.getXID(), rtGlyphSet, vExisting));
    }
}
