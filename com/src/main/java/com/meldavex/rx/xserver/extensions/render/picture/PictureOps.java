/*
 * Per-picture operations object that delegates compose and fill to implementations created once by
 * the server's DDX factory. It brackets each call with damage tracking. The damage tracker is null
 * until validate runs, and validate fetches it from the drawable's DDX drawable. validate must
 * therefore be called before compose or fill; with assertions disabled, a missing tracker causes a
 * NullPointerException on the first tracking call.
 */
package com.meldavex.rx.xserver.extensions.render.picture;

import com.meldavex.rx.xserver.dix.damage.IOpsDamageTracker;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.PictureAttribute;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import java.awt.Shape;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PictureOps implements IPictureOps {
    private final Picture picture;
    @Nullable
    protected IOpsDamageTracker damageTracker;
    private final IPictureOpsCompose compose;
    private final IPictureOpsFill fill;

    public PictureOps(Picture picture) {
        this.picture = picture;
        damageTracker = null;

        // Both delegates are built for this picture through its drawable's server, so the DDX
        // backend decides how drawing is done.
        this.compose = picture.getDrawable().getServer().getDDXFactory().createRenderCompose(picture);
        this.fill = picture.getDrawable().getServer().getDDXFactory().createRenderFill(picture);
    }

    @Override
    public void compose(Picture srcPicture, PictOpComposite compositeOp, int sourceX, int sourceY, int destX, int destY, Region dstClip, LockedSurfaceTracker tracker) {
        assert damageTracker != null;

        // Opening tracking before the delegate draws lets the damage tracker record the delegate's
        // writes; stopOpsTracking closes it afterward.
        damageTracker.isStartOpsTracking();

        compose.compose(srcPicture, compositeOp, sourceX, sourceY, destX, destY, dstClip, tracker);

        damageTracker.stopOpsTracking();
    }

    @Override
    public void fill(IPicture srcPicture, PictOpComposite compositeOp, int srcX, int srcY, Shape shape, int dstX, int dstY, Region dstClip, LockedSurfaceTracker tracker) {
        assert damageTracker != null;

        // Same bracketing as compose, so fill output is recorded as damage too.
        damageTracker.isStartOpsTracking();

        fill.fill(srcPicture, compositeOp, srcX, srcY, shape, dstX, dstY, dstClip, tracker);

        damageTracker.stopOpsTracking();
    }

    @Override
    public void validate(Set<PictureAttribute> stateChanges) {
        // The tracker is replaced on every validate, so compose and fill use the one matching the
        // drawable's current state.
        this.damageTracker = picture.getDrawable().getDDXDrawable().getOpsDamageTracker(picture);

        // Both delegates see the same change set, so compose and fill state stay in step.
        this.compose.validate(stateChanges);
        this.fill.validate(stateChanges);
    }
}
