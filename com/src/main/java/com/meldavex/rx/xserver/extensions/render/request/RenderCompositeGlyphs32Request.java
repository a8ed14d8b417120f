/*
 * Handles the Render CompositeGlyphs32 request. It passes the raw operator, source, destination,
 * mask format, source origin, glyph set and glyph commands to a CompositeEditGlyph helper, then
 * runs the composite through CompositeRequestViaMasksGlyph. Apart from the raw request type, the
 * class matches the 8- and 16-bit variants.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCompositeGlyphs32Request;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeEditGlyph;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeRequestViaMasksGlyph;

import org.jetbrains.annotations.NotNull;

public class RenderCompositeGlyphs32Request extends RenderExtensionRequest<RawRenderCompositeGlyphs32Request> {

    @NotNull
    private final CompositeEditGlyph editHelper;

    public RenderCompositeGlyphs32Request(Client client, RawRenderCompositeGlyphs32Request rawRequest) {
        super(client, rawRequest);

        // The helper is created once per request and is shared by equals, hashCode and runRequest.
        editHelper = new CompositeEditGlyph(
                this,
                raw.op,
                raw.src,
                raw.dst,
                raw.maskFormat,
                raw.srcX,
                raw.srcY,
                raw.glyphset,
                raw.glyphcmds);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Two requests are equal only when the superclass comparison passes and their helpers are
        // equal.
        if (!super.equals(obj)) return false;

        RenderCompositeGlyphs32Request that = (RenderCompositeGlyphs32Request) obj;

        return editHelper.equals(that.editHelper);
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the helper's hash using the usual 31 multiplier, so it
        // covers the same two parts that equals compares.
        int result = super.hashCode();
        result = 31 * result + editHelper.hashCode();
        return result;
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 0);

        // edit runs on the helper before CompositeRequestViaMasksGlyph is built from that same
        // helper and run.
        editHelper.edit();
        new CompositeRequestViaMasksGlyph(editHelper).run();
    }
}
