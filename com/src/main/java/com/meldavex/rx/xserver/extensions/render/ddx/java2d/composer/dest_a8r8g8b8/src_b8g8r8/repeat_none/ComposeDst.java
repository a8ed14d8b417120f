package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Composer for:
 *      Operator:           DST
 *      Destination Format: a8r8g8b8
 *      Source Format:      b8g8r8
 *      Mask Format:        none
 *      Repeat:             none
 */
public class ComposeDst implements IComposer 
    {


/*****************************************************************************************
 *
 * Compose to a surface using this composer. DST leaves the destination unchanged.
 *
 ****************************************************************************************/
    public void compose(
            final Picture srcPicture,
            final Picture dstPicture,
            final Region dstClipOnSurface,
            final int srcX,
            final int srcY,
            final int dstX,
            final int dstY)
        {
        }
    } // class
