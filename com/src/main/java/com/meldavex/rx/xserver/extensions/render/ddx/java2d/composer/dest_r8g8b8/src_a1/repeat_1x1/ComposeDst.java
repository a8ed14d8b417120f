package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 *   The Dst operator leaves the
 *   destination unchanged, so this
 *   composer does nothing.
 */
public class ComposeDst implements IComposer {
    /**
     * Every argument is ignored, a null region included, and neither buffer is read or written.
     */
    @Override
    public void compose(Picture src, Picture dst, Region workingDstRegion, int srcXPicOffset, int srcYPicOffset, int dstXPicOffset, int dstYPicOffset) {

    }
}
