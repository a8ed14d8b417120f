/*
 * Draws a triangle strip through the Render composite path. It splits the request's point list
 * into overlapping triangles of three consecutive points each, then handles them as a plain
 * triangle list. An edit helper takes the operator, source, destination, mask format, source
 * origin and the triangles. runRequest checks the negotiated version against 0.4, edits, and picks
 * a mask or a shape composite.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRIANGLE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderTriStripRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeEditTriangle;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeRequestViaMasksTriangle;
import com.meldavex.rx.xserver.extensions.render.request.helper.CompositeRequestViaShapesTriangle;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RenderTriStripRequest extends RenderExtensionRequest<RawRenderTriStripRequest> {
    @NotNull
    private final CompositeEditTriangle editHelper;
    @NotNull
    private final RawTRIANGLE[] triangles;

    public RenderTriStripRequest(Client client, @NotNull final RawRenderTriStripRequest rawRequest) {
        super(client, rawRequest);
        // n points give n - 2 triangles, triangle i being points i, i+1 and i+2, so neighbours
        // share two points; 5 points give (0,1,2), (1,2,3), (2,3,4). Two points give no triangles,
        // and fewer would make the length negative.
        this.triangles = new RawTRIANGLE[raw.points.length - 2];
        for (int i = 0; i < triangles.length; i++) {
            triangles[i] = new RawTRIANGLE(raw.points[i], raw.points[i + 1], raw.points[i + 2]);
        }
        editHelper = new CompositeEditTriangle(this, rawRequest.op, rawRequest.src, rawRequest.dst, rawRequest.maskFormat,
                raw.srcX, raw.srcY, triangles);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RenderTriStripRequest that = (RenderTriStripRequest) o;

        // The derived triangles are part of both equality and the hash, alongside the helper.
        return editHelper.equals(that.editHelper) && Arrays.equals(triangles, that.triangles);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(triangles);
        result = 31 * result + editHelper.hashCode();
        return result;
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 4);

        editHelper.edit();
        if (editHelper.requiresMasks()) {
            new CompositeRequestViaMasksTriangle(editHelper).run();
        } else {
            new CompositeRequestViaShapesTriangle(editHelper).run();
        }
    }
}
