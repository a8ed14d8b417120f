/*
 * Contract for compositing a source picture onto the implementing destination. It takes an
 * operation, source and destination offsets, a destination clip region and a locked-surface
 * tracker, and inherits validate.
 */
package com.meldavex.rx.xserver.extensions.render.picture;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public interface IPictureOpsCompose extends IPictureOpsValidate {
    void compose(Picture srcPicture, PictOpComposite compositeOp, int sourceX, int sourceY, int destX, int destY, Region dstClip, LockedSurfaceTracker tracker);
}
