/*
 * Composes a source picture onto a destination inside a clip region, using given source and
 * destination offsets.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public interface IComposer {
    void compose(Picture srcPicture, Picture dstPicture, Region clip, int srcX, int srcY, int dstX, int dstY);

}
