/*
 * Handles the Render Composite request. The constructor wraps the raw op, source, mask and
 * destination ids in typed values, and runRequest resolves them and checks that they all share one
 * screen. It then hands the resolved pictures, the raw source, mask and destination offsets, and
 * the width and height to a CompositeRunnerForMasks. The region that run returns goes to
 * CompositeUtil.sendExposures along with the destination. Every lookup and screen check comes
 * before the runner is built, so a bad id or a screen mismatch ends the request with an
 * ErrorException before anything is composited.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCompositeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTOP;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeRunnerForMasks;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import org.jetbrains.annotations.NotNull;

public class RenderCompositeRequest extends RenderExtensionRequest<RawRenderCompositeRequest> {
    @NotNull private final PICTOP op;
    @NotNull private final PICTURE src;
    @NotNull private final PICTURE mask;
    @NotNull private final PICTURE dst;

    public RenderCompositeRequest(final Client client, @NotNull final RawRenderCompositeRequest rawRequest) {
        super(client, rawRequest);
        op = new PICTOP(this, rawRequest.op);
        src = new PICTURE(this, rawRequest.src);
        mask = new PICTURE(this, rawRequest.mask);
        dst = new PICTURE(this, rawRequest.dst);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 0);
        final PictOp vOp = op.validate();
        // The source only has to be some IPicture, so it may be a gradient or solid fill as well
        // as a drawable-backed picture.
        final IPicture vSrc = src.validate();
        // A mask id of 0 means no mask
        final IPicture vMask = mask.getValue() == 0 ? null : mask.validate();
        // Unlike the source and mask, the destination must resolve to a Picture backed by a
        // drawable, because it is the one being drawn into.
        final Picture vDst = dst.validateAsDrawable();
        CompositeUtil.validateSameScreen(vSrc, vDst);
        // The mask is screen-checked only when one was given; with id 0 it stays null and reaches
        // the runner as null.
        if (vMask != null) {
            CompositeUtil.validateSameScreen(vSrc, vMask);
        }
        final CompositeRunnerForMasks runner = new CompositeRunnerForMasks(vOp, vSrc, vMask, vDst,
                                                                     raw.srcX, raw.srcY,
                                                                     raw.maskX, raw.maskY,
                                                                     raw.dstX, raw.dstY,
                                                                     raw.width, raw.height,
                                                                     false);
        // The region returned by the composite is the set of graphics exposures, which
        // sendExposures reports against the destination.
        final Region graphicsExposures = runner.composite();
        CompositeUtil.sendExposures(this, vDst, graphicsExposures);
    }
}
