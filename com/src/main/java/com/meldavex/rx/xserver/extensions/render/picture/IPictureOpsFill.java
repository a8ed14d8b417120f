/*
 * Contract for filling a java.awt Shape on the destination from a source picture with a composite
 * operation. It takes a source offset, a destination offset, a destination clip and a
 * locked-surface tracker, and inherits validate.
 */
package com.meldavex.rx.xserver.extensions.render.picture;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.pictops.pixelalpha.PictOpComposite;
import com.meldavex.rx.xserver.extensions.render.request.helper.LockedSurfaceTracker;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import java.awt.Shape;

public interface IPictureOpsFill extends IPictureOpsValidate {
    void fill(IPicture srcPicture, PictOpComposite compositeOp, int srcX, int srcY, Shape shape, int dstX, int dstY, Region dstClip, LockedSurfaceTracker tracker);
}
