/*
 * Composites onto a BGR destination picture. The specialised composer from the factory is used
 * when one exists for the formats, repeat policy and operator, and the superclass handles every
 * other case. The repeat classification is shared with the alpha-only destination class through
 * its static helper.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.ComposerFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import org.jetbrains.annotations.NotNull;

/**
 * Process BGR destination
 */
public class PictureComposeDstBGR8J2D extends PictureComposeJ2D {

    public PictureComposeDstBGR8J2D(Picture dstPicture) {
        super(dstPicture);
    }

    @Override
     @SuppressWarnings({"FeatureEnvy", "ConstantConditions"})
    public void compose(@NotNull Picture srcPicture, @NotNull PictOpComposite compositeOp, int srcX, int srcY, int xDst, int yDst, Region dstClipInRenderCoordinates, @NotNull LockedSurfaceTracker lockedWithCoordinates) {
        // A null composer means this combination of formats, repeat policy, operator and
        // component-alpha settings has no specialised path.
        IComposer composer = ComposerFactory.build(dstPicture.getPictFormat().getFormat(),
                srcPicture.getPictFormat().getFormat(),
                PictureComposeDstA8J2D.getComposerRepeatForSource(srcPicture),
                compositeOp.getPictOp(),
                compositeOp.getCAFormat(), compositeOp.getCAMask());

        if (composer != null) {
            // Must run before the composer call so that the inherited clip and offset fields
            // passed to it come from this call's arguments rather than a previous one.
            composeInit(srcPicture, srcX, srcY, xDst, yDst, dstClipInRenderCoordinates, lockedWithCoordinates);

            // Offsets are read from the inherited fields via this., because the method parameters
            // of the same names hold the caller's unadjusted values.
            composer.compose(srcPicture, dstPicture, dstClipOnSurface, this.srcX, this.srcY, this.dstX, this.dstY);

            // mark dirty region where we have drawn something
            dirtyPictureArea(dstPicture, dstClipOnSurface);
            // Skips the superclass path once the specialised composer has drawn and the area is
            // marked dirty.
            return;
        }

        // The superclass receives the original parameters, not the fields prepared by composeInit.
        super.compose(srcPicture, compositeOp, srcX, srcY, xDst, yDst, dstClipInRenderCoordinates, lockedWithCoordinates);
    }
}
