/*
 * Leaves the destination as it is: compose reads nothing and writes nothing, whatever pictures,
 * clip or offsets it is given.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

// DST: Fa = 0, Fb = 1
public class ComposeDst implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // do nothing, keeping destination
    }
}
