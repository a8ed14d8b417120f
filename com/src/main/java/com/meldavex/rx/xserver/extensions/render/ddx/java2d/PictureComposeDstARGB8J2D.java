/*
 * Composites onto an ARGB destination picture. It takes a specialised composer from the factory
 * when one matches, and it falls back to the superclass when the factory returns null. The source
 * repeat policy comes from the shared static method of the alpha-only destination class, so all
 * these destination types classify sources in the same way.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.ComposerFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import org.jetbrains.annotations.NotNull;

/**
 * Process ARGB destination
 */
@SuppressWarnings("ProhibitedExceptionDeclared")
public class PictureComposeDstARGB8J2D extends PictureComposeJ2D {

    public PictureComposeDstARGB8J2D(Picture dstPicture) {
        super(dstPicture);
    }

    @Override
    public void compose(@NotNull Picture srcPicture, @NotNull PictOpComposite compositeOp, int srcX, int srcY, int xDst, int yDst, Region dstClipInRenderCoordinates, @NotNull LockedSurfaceTracker lockedWithCoordinates) {
        // The factory key is the destination format, the source format, the repeat policy, the
        // operator, and the component-alpha format and mask; a null result sends the call to the
        // superclass below.
        IComposer composer = ComposerFactory.build(dstPicture.getPictFormat().getFormat(),
                srcPicture.getPictFormat().getFormat(),
                PictureComposeDstA8J2D.getComposerRepeatForSource(srcPicture),
                compositeOp.getPictOp(),
                compositeOp.getCAFormat(), compositeOp.getCAMask());

        if (composer != null) {
            // Initialisation comes first, and the composer then receives the inherited fields
            // dstClipOnSurface and this.srcX, this.srcY, this.dstX, this.dstY rather than the
            // parameters.
            composeInit(srcPicture, srcX, srcY, xDst, yDst, dstClipInRenderCoordinates, lockedWithCoordinates);

            composer.compose(srcPicture, dstPicture, dstClipOnSurface, this.srcX, this.srcY, this.dstX, this.dstY);

            // mark dirty region where we have drawn something
            dirtyPictureArea(dstPicture, dstClipOnSurface);
            // Returning here keeps the superclass path from compositing the same area a second
            // time.
            return;
        }

        // Fallback for combinations the factory cannot handle, using the caller's original
        // coordinates and clip.
        super.compose(srcPicture, compositeOp, srcX, srcY, xDst, yDst, dstClipInRenderCoordinates, lockedWithCoordinates);
    }
}
