/*
 * Composes a one-bit source onto an eight-bit alpha destination in place. The source factor is
 * min(1, (1-d)/s), and the destination factor is 1 minus (1-s)/d, clamped at zero. compose reads a
 * single source bit, falls back to the drawable extents for a null clip, and walks each clip box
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

public class ComposeDisjointAtopReverse implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // This cast needs byte[] storage for the destination, and the cast below needs int[]
        // storage for the source.
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the top bit of element 0 is used, so srcBit is 0 or 1 for all pixels.
        final int srcBit = srcRawStorage[0] >>> 31;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /*
        Fa and Fb
        min(1, (1-da)/sa), (1 - (1-sa)/da)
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
                    int dstValue = dstRawStorage[dstIndex];

                    int Fa = 0xff;
                    int Fb = 0xff;

                    final int div = (srcBit * 0xff);
                    if (div != 0) {
                        Fa = 0xff * (0xff - (dstValue&0xff)) / div; // ((1-d)/s)
                    } else {
                        // With srcBit 0, MAX_VALUE stands for an unbounded ratio, which the min
                        // clamp below turns into 255.
                        Fa = Integer.MAX_VALUE;
                    }
                    // Fa is clamped here, not inverted. With srcBit 1, Fa is 255 minus d.
                    if (Fa > 0xff) { Fa = 0xff; }

                    final int div2 = (dstValue&0xff);
                    if (div2 != 0) {
                        Fb = 0xff * ( 0xff - (srcBit*0xff)) / div2; // ((1-s)/d)
                    } else {
                        // A zero destination alpha is sent to MAX_VALUE, so the next line gives Fb
                        // 0.
                        Fb = Integer.MAX_VALUE;
                    }
                    // Example: srcBit 1 and d 30 give Fa 225 and Fb 255, so the result is
                    // (57375+7650+127)/255 = 255. With srcBit 0, div is 0 and Fb is 0, so the
                    // result is 127/255 = 0.
                    Fb = Fb > 0xff ? 0 : 0xff - Fb;

                    /*
                    Result
                     */
                    int result = ((div * Fa) + ((dstValue&0xff) * Fb) + 0x7f) / 0xff;
                    // The sum is clamped so that the value stored through the byte cast stays
                    // within 0..255.
                    if (result > 0xff) {
                        result = 0xff;
                    }
                    dstRawStorage[dstIndex] = (byte)result;
                }
            }
        }
 }
}
