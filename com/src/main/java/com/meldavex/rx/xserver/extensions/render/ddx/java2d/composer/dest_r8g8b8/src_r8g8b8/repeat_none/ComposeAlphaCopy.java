/*
 * A composer whose compose method does nothing, so the destination pixels stay as they are
 * whatever source, clip or offsets are passed in.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAlphaCopy implements IComposer {

   @Override
   public void compose(Picture srcPicture, Picture dstPicture,
         Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
      // Intentionally leaves the destination unchanged
   }

}
