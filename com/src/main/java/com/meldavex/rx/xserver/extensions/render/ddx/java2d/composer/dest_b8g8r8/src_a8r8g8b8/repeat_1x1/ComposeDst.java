/*
 * Leaves the destination untouched: compose accepts the same arguments as the other composers but
 * reads and writes no pixels, so the destination keeps its current contents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDst implements IComposer {
    @Override
    public void compose(final Picture sourcePicture, final Picture destinationPicture,
                        final Region dstClipOnSurface, final int xSource,
                        final int ySource, final int xDest, final int yDest) {
        // NOP
    }
}
