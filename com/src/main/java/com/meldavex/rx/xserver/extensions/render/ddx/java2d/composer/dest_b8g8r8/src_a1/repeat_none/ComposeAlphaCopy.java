package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Alpha copy onto a b8g8r8 destination. compose reads neither picture and writes nothing, whatever
 * clip or offsets are passed.
 */
public class ComposeAlphaCopy implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX,
                        final int srcY, final int dstX, final int dstY)
    {
        // The destination has no alpha channel, so there is nothing to copy.
    }
}
