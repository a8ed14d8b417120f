/*
 * Composes a one-bit source onto an eight-bit alpha destination in place, where each byte becomes
 * the source alpha times a factor of 1 minus (1-d)/s, clamped at zero. The destination term drops
 * out of the result. compose reads one source bit, uses the whole drawable when the clip is null,
 * and rewrites every byte of each clip box, row by row. Values are scaled so that 255 means 1.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointIn implements IComposer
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
        // srcBit is the top bit of the first source int, so it is 0 or 1 and is the same for every
        // pixel.
        final int srcBit = srcRawStorage[0] >>> 31;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /*
        Fa and Fb
        (1 - (1-da)/sa)
        */

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {
                // Each row starts at y times the stride plus the box's left edge, which assumes
                // one byte per pixel.
                int dstIndex = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstIndex++) {
                    int Fa = 0xff;
                    //Calculate Fa that is used to generate final value result
                    int dstValue = dstRawStorage[dstIndex];
                    final int div = (srcBit*0xff);
                    if (div != 0) {
                        Fa = 0xff * (0xff - (dstValue&0xff)) / div; // ((1-d)/s)
                    } else {
                        // With srcBit 0 the ratio has no bound, and MAX_VALUE makes the next line
                        // give Fa 0, so the result is 0.
                        Fa = Integer.MAX_VALUE;
                    }
                    // Example: srcBit 1 and d 77 give a ratio of 178, so Fa is 77 and the result
                    // is (255*77+127)/255 = 77.
                    Fa = Fa > 0xff ? 0 : 0xff-Fa;

                    /*
                    Result
                     */
                    int result = ((div * Fa) + 0x7f) / 0xff;
                    // The result is at most (255*255+127)/255 = 255, so the byte cast keeps it
                    // whole.
                    dstRawStorage[dstIndex] = (byte)result;
                }
            }
        }
    }
}
