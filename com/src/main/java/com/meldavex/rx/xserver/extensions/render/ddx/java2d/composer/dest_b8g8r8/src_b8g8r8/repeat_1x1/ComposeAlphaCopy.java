package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Implementation of AlphaCopy for a b8g8r8 source and destination, with a repeating 1x1 source.
 * 
 */
public class ComposeAlphaCopy implements IComposer {
        
    /**
     * Leaves every destination pixel untouched. No buffer is read or written, and all arguments
     * are ignored.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // This is a no-op operation since the destination does not have an
        // alpha channel
    }
}
