/*
 * Composites onto an alpha-only destination picture. It uses a specialised composer when the
 * factory has one for the destination format, source format, source repeat policy, operator and
 * component-alpha settings. Otherwise it falls back to the generic superclass path. It also
 * decides the source repeat policy, which the ARGB, BGR and RGB destination classes reuse.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.ComposerFactory;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import org.jetbrains.annotations.NotNull;

/**
 * Process alpha-only destination
 */
public class PictureComposeDstA8J2D  extends PictureComposeJ2D {

    public PictureComposeDstA8J2D(Picture dstPicture) {
        super(dstPicture);
    }

    @Override
     @SuppressWarnings({"FeatureEnvy", "ConstantConditions"})
    public void compose(@NotNull Picture srcPicture, @NotNull PictOpComposite compositeOp, int srcX, int srcY, int xDst, int yDst, Region dstClipInRenderCoordinates, @NotNull LockedSurfaceTracker lockedWithCoordinates) {
        // The repeat policy from getComposerRepeatForSource is passed to the factory; a
        // NotSupported policy is handed over rather than checked here.
        IComposer composer = ComposerFactory.build(dstPicture.getPictFormat().getFormat(),
                srcPicture.getPictFormat().getFormat(),
                getComposerRepeatForSource(srcPicture),
                compositeOp.getPictOp(),
                compositeOp.getCAFormat(), compositeOp.getCAMask());
        if (composer != null) {
            // composeInit is called with this call's arguments before the composer. The composer
            // is then given the inherited fields dstClipOnSurface, this.srcX, this.srcY, this.dstX
            // and this.dstY, not the parameters of the same names.
            composeInit(srcPicture, srcX, srcY, xDst, yDst, dstClipInRenderCoordinates, lockedWithCoordinates);

            composer.compose(srcPicture, dstPicture, dstClipOnSurface, this.srcX, this.srcY, this.dstX, this.dstY);

            // mark dirty region where we have drawn something
            dirtyPictureArea(dstPicture,dstClipOnSurface);
            return;
        }

        // No specialised composer was found, so the superclass handles the whole operation with
        // the original, unadjusted arguments.
        super.compose(srcPicture, compositeOp, srcX, srcY, xDst, yDst, dstClipInRenderCoordinates, lockedWithCoordinates);
    }

    /**
     * Check how source repeats itself and return appropriate handling flag
     * @param srcPicture source picture which is checked
     * @return repeat handling policy
     */
    @SuppressWarnings("FeatureEnvy")
    @NotNull
    static ComposerRepeat getComposerRepeatForSource(@NotNull Picture srcPicture) {
        final ComposerRepeat composerRepeat;
        // Repeat is tested before solid colour, so a non-repeating solid-colour source gives None.
        // A repeating solid source gives Single, and any other repeating source gives
        // NotSupported.
        if (!srcPicture.isRepeating()) {
            composerRepeat = ComposerRepeat.None;
        } else if (srcPicture.isSolidColor()) {
            composerRepeat = ComposerRepeat.Single;
        } else {
            composerRepeat = ComposerRepeat.NotSupported;
        }
        return composerRepeat;
    }

}
