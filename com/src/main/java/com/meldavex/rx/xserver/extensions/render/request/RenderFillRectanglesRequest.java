/*
 * Handles the RENDER FillRectangles request. The operator and destination are wrapped at
 * construction and validated when the request runs. A solid-fill source picture is then built from
 * the premultiplied color in the extension's ARGB format, and each rectangle is composited into
 * the destination on its own with no mask.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderFillRectanglesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTOP;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeRunnerForMasks;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureID;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureForSolidFill;

import org.jetbrains.annotations.NotNull;

/**
 * Composites one color into each rectangle of the destination with the given operator, as a solid
 * fill source with no mask would. It produces no graphics exposures.
 */
public class RenderFillRectanglesRequest extends RenderExtensionRequest<RawRenderFillRectanglesRequest> {
    @NotNull private final PICTOP op;
    @NotNull private final PICTURE dst;

    public RenderFillRectanglesRequest(final Client client, @NotNull final RawRenderFillRectanglesRequest rawRequest) {
        super(client, rawRequest);
        // Only wrapped here; nothing is checked until runRequest.
        op = new PICTOP(this, rawRequest.op);
        dst = new PICTURE(this, rawRequest.dst);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The operator is validated before the destination, so a bad operator is reported first.
        final PictOp vOp = op.validate();
        final Picture vDst = dst.validateAsDrawable();
        // A temporary picture that is never added as a resource, so it has no id.
        final IPicture vSrc = new PictureForSolidFill(new PictureID(0),
                client.getXserver().getExtensionManager().getRenderExtension().getARGBFormat(), raw.color.asPremultiplied());
        // Each rectangle is x, y, width, height; the width and height are CARD16.
        for (int i = 0; i + 3 < raw.rects.length; i += 4) {
            // Source and mask offsets are all 0. The loop ignores any trailing group of fewer than
            // four values, e.g. ten values give rectangles at 0 and 4 and the last two are
            // skipped. The mask with 0xFFFF turns a short of -1 into a width of 65535.
            new CompositeRunnerForMasks(vOp, vSrc, null, vDst, 0, 0, 0, 0,
                    raw.rects[i], raw.rects[i + 1], raw.rects[i + 2] & 0xFFFF, raw.rects[i + 3] & 0xFFFF, false).composite();
        }
    }
}
