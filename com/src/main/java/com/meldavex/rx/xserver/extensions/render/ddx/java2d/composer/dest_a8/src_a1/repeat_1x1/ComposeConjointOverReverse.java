/*
 * Composes a one-bit source onto an eight-bit alpha destination in place, where each result is the
 * source alpha weighted by 1 minus d/s, clamped at zero, plus the full destination alpha. compose
 * reads one source bit, uses the drawable extents when the clip is null, and walks each clip box
 * row by row, rewriting every byte. Integer factors treat 255 as 1, and adding 0x7f rounds each
 * division by 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOverReverse implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be byte[] storage and the source int[] storage, or these casts
        // throw.
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // srcBit is the top bit of the source's first int, so it is 0 or 1 and the same for every
        // pixel.
        final int srcBit = srcRawStorage[0] >>> 31;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

       /*
        Fa and Fb
        (1-da/sa), 1
        */
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {
                // The row offset is y times the stride plus the left edge, one byte per pixel.
                int dstIndex = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstIndex++) {
                    // The stored byte sign-extends to an int, which is why it is masked with 0xff
                    // below.
                    int dstValue = dstRawStorage[dstIndex];

                    // Calculate Fa that is used to generate final value result
                    int Fa = 0xff;

                    final int div = (srcBit*0xff);
                    if (div != 0) {
                        Fa = 0xff * ( dstValue&0xff) / div; // (d/s) in range of 0 .. 1
                    } else {
                        // With srcBit 0 the ratio has no bound, and MAX_VALUE makes the next line
                        // set Fa to 0.
                        Fa = Integer.MAX_VALUE;
                    }
                    // Example: srcBit 1 and d 40 give Fa 215, so the result is
                    // (255*215+40*255+127)/255 = 255. With srcBit 0, Fa is 0 and the destination
                    // keeps its value.
                    Fa = Fa > 0xff ? 0 : 0xff - Fa;

                    /*
                    Result
                     */

                    int result = (div * Fa + ((dstValue&0xff) * (0xff)) + 0x7f) / 0xff;
                    // This clamp keeps the sum within one byte before the cast.
                    if (result > 0xff) {
                        result = 0xff;
                    }
                    dstRawStorage[dstIndex] = (byte)result;
                }
            }
        }
    }
}
