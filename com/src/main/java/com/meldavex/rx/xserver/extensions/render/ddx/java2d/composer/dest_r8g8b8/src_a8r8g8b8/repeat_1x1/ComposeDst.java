/*
 * Implements the composer whose compose call returns at once, leaving the destination pixels, the
 * clip and both pictures untouched.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDst implements IComposer {
    public ComposeDst () {
        super();
    }

    /**
     * No buffers are read or written, so a null clip or empty region needs no handling.
     */
    @Override
    public void compose (final Picture srcPicture,
                         final Picture dstPicture,
                         Region dstClipOnSurface,
                         final int srcX, final int srcY, final int dstX, final int dstY) {
    }
}
