package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Integer precision compositing routine implementing x render's Destination composition.
 *
 * Dest format:      a8r8g8b8
 * Src format:       a1
 * Repeat mode:      1x1 (single source pixel)
 * Transformation:   none
 * Sampling filter:  nearest / none
 * Compositing op:   Dst
 *
 */
public class ComposeDst implements IComposer {


  /**
   * Compositing routine. (It's a no-op)
   *
   * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture,
   * com.meldavex.rx.xserver.extensions.render.structures.Picture,
   * com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
   */
  @Override
  public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
      int dstY) {

    // Nothing to do, because it is a no operation.

  }
}
