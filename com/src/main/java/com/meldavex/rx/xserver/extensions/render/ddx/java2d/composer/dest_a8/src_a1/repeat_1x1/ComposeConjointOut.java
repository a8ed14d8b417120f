/*
 * Composes a one-bit source onto an eight-bit alpha destination in place, where each destination
 * byte becomes the source alpha times a factor of 1 minus d/s, clamped at zero. compose reads the
 * source's first int once, then walks every box of the clip region row by row and overwrites each
 * covered destination byte. Factors are integers scaled so that 255 stands for 1.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointOut implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The casts require the destination storage to be a byte[] with one byte per pixel and the
        // source storage to be an int[]; any other storage type throws ClassCastException.
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the top bit of element 0 is read, so srcBit is 0 or 1, and every pixel is combined
        // with that same source value.
        final int srcBit = srcRawStorage[0] >>> 31;

        // A null clip means the whole extents of the destination drawable are composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

       /*
        Fa and Fb
        (1-da/sa)
        */

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {
                int dstIndex = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstIndex++) {
                    // The byte is sign-extended here, so it is masked with 0xff wherever it is
                    // used.
                    int dstValue = dstRawStorage[dstIndex];
                    // Calculate Fa which is used to generate final value result
                    int Fa = 0xff;

                    final int div = 255 * srcBit;
                    if (div != 0) {
                        Fa = 0xff * (dstValue&0xff) / div; // (d/s) in range of 0 .. 1
                    } else {
                        // With srcBit 0 the ratio d/s has no bound, and MAX_VALUE makes the next
                        // line give Fa 0.
                        Fa = Integer.MAX_VALUE;
                    }
                    // Example: d 64 and srcBit 1 give a ratio of 64, so Fa is 191 and the result
                    // is (255*191+127)/255 = 191. With srcBit 0 every byte becomes 0.
                    Fa = Fa > 0xff ? 0 : 0xff - Fa;

                    /*
                    Result
                     */
                    int result = ((div * Fa) + 0x7f) / 0xff;
                    dstRawStorage[dstIndex] = (byte)result;
                }
            }
        }
    }
}
