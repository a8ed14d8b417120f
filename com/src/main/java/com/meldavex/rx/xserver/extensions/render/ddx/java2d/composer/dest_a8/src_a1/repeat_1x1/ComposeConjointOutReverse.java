/*
 * Composes a one-bit source onto an eight-bit alpha destination in place, where each destination
 * byte becomes its own alpha times a factor of 1 minus s/d, clamped at zero. compose reads one
 * source bit and then visits every byte of each clip box, row by row. Integer factors use 255 for
 * 1, and adding 0x7f before dividing by 255 rounds the product to the nearest value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOutReverse implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be stored as byte[] with one byte per pixel, and the source as
        // int[], or the casts fail.
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // srcBit is the top bit of the source's first int, so it is 0 or 1 and is shared by every
        // pixel.
        final int srcBit = srcRawStorage[0] >>> 31;

        // With no clip given, the whole destination drawable is processed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

       /*
        Fa and Fb
        (1-sa/da)
        */

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {
                // The row start is y times the stride plus the box's left edge, which assumes one
                // byte per pixel.
                int dstIndex = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstIndex++) {
                    int dstValue = dstRawStorage[dstIndex];
                    // Calculate Fb which is used to generate final value result
                    int Fb = 0xff;

                    // A zero destination alpha is sent to MAX_VALUE, which gives Fb 0 and a result
                    // of 0.
                    final int div = (dstValue&0xff);
                    if (div != 0) {
                        Fb = 0xff * ( srcBit * 0xff) / div; // (s/d) in range of 0 .. 1
                    } else {
                        Fb = Integer.MAX_VALUE;
                    }
                    // Example: srcBit 1 and d 100 give 65025/100 = 650, which is above 255, so Fb
                    // is 0 and the byte becomes 0. srcBit 0 gives a ratio of 0 and Fb 255, and
                    // (100*255+127)/255 keeps 100.
                    Fb = Fb > 0xff ? 0 : 0xff - Fb;

                    /*
                    Result
                     */
                    int result = ((dstValue&0xff) * Fb + 0x7f) / 0xff;
                    // The result lies in 0..255, since d and Fb are each at most 255, so the byte
                    // cast loses nothing.
                    dstRawStorage[dstIndex] = (byte)result;
                }
            }
        }
    }
}
