/*
 * Draws a list of independent triangles through the Render composite path. The request's triangles
 * go straight to an edit helper, along with the operator, source, destination, mask format and
 * source origin. runRequest checks the negotiated version against 0.4, lets the helper edit, then
 * runs a mask-based or a shape-based composite on the same helper.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderTrianglesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeEditTriangle;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeRequestViaMasksTriangle;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeRequestViaShapesTriangle;

import org.jetbrains.annotations.NotNull;

public class RenderTrianglesRequest extends RenderExtensionRequest<RawRenderTrianglesRequest> {

    @NotNull
    private final CompositeEditTriangle editHelper;

    public RenderTrianglesRequest(Client client, @NotNull final RawRenderTrianglesRequest rawRequest) {
        super(client, rawRequest);
        editHelper = new CompositeEditTriangle(this, rawRequest.op, rawRequest.src, rawRequest.dst, rawRequest.maskFormat,
                raw.srcX, raw.srcY, raw.triangles);
    }

    /**
     * Equality and hash rely on the superclass plus the helper, since the triangles live only
     * inside the helper here.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RenderTrianglesRequest that = (RenderTrianglesRequest) o;

        return editHelper.equals(that.editHelper);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + editHelper.hashCode();
        return result;
    }

    @Override
    public void runRequest() throws ErrorException {
        // The version check runs before the helper edits, and the mask choice is made only after
        // editing.
        validateNegotiatedVersion(0, 4);

        editHelper.edit();
        if (editHelper.requiresMasks()) {
            new CompositeRequestViaMasksTriangle(editHelper).run();
        } else {
            new CompositeRequestViaShapesTriangle(editHelper).run();
        }
    }
}
