/*
 * Leaves the destination untouched: compose has an empty body, so it reads or writes no buffer and
 * builds no clip region, whatever arguments it gets.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Compositing: - d = d
 */
public class ComposeDst implements IComposer {

    @Override
    public void compose(final Picture src, final Picture dst, final Region clip, final int xSrc, final int ySrc,
            final int xDst, final int yDst) {
        // Do nothing
    }
}
