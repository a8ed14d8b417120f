/*
 * Composites onto an RGB destination picture. It asks the factory for a composer matching both
 * picture formats, the source repeat policy, the operator and the component-alpha settings. If
 * there is none, it delegates to the generic superclass path. The repeat policy comes from the
 * alpha-only destination class, which keeps the classification identical across destinations.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.ComposerFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import org.jetbrains.annotations.NotNull;

/**
 * Process RGB destination
 */
public class PictureComposeDstRGB8J2D extends PictureComposeJ2D {

    public PictureComposeDstRGB8J2D(Picture dstPicture) {
        super(dstPicture);
    }

    @Override
     @SuppressWarnings({"FeatureEnvy", "ConstantConditions"})
    public void compose(@NotNull Picture srcPicture, @NotNull PictOpComposite compositeOp, int srcX, int srcY, int xDst, int yDst, Region dstClipInRenderCoordinates, @NotNull LockedSurfaceTracker lockedWithCoordinates) {
        // Any of the factory inputs can change the outcome; for example, a repeating source that
        // is not a solid colour is passed in as NotSupported.
        IComposer composer = ComposerFactory.build(dstPicture.getPictFormat().getFormat(),
                srcPicture.getPictFormat().getFormat(),
                PictureComposeDstA8J2D.getComposerRepeatForSource(srcPicture),
                compositeOp.getPictOp(),
                compositeOp.getCAFormat(), compositeOp.getCAMask());

        if (composer != null) {
            // Prepares the inherited clip and offset fields that the composer reads; it is only
            // called when a specialised composer exists.
            composeInit(srcPicture, srcX, srcY, xDst, yDst, dstClipInRenderCoordinates, lockedWithCoordinates);

            // The clip passed here is the surface-space field dstClipOnSurface, not the
            // dstClipInRenderCoordinates parameter.
            composer.compose(srcPicture, dstPicture, dstClipOnSurface, this.srcX, this.srcY, this.dstX, this.dstY);

            // mark dirty region where we have drawn something
            dirtyPictureArea(dstPicture, dstClipOnSurface);
            // Ends the operation so that the superclass does not draw over the result again.
            return;
        }

        // Used whenever the factory returned null, with every argument exactly as the caller
        // supplied it.
        super.compose(srcPicture, compositeOp, srcX, srcY, xDst, yDst, dstClipInRenderCoordinates, lockedWithCoordinates);
    }
}
