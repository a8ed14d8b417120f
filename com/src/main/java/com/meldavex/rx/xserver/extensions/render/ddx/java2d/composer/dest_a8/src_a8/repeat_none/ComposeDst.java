/*
 * Keeps the destination as it is: no buffer is read or written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Dca = Da; the destination is left unchanged.
 */
public class ComposeDst implements IComposer {
    public ComposeDst() {
    }

    /**
     * Every argument, including a null clip, is ignored.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    }
}
