/*
 * Composes a one-bit source onto an eight-bit alpha destination in place. Each result is the
 * source alpha weighted by 1 minus d/s plus the destination alpha weighted by 1 minus s/d, with
 * both factors clamped at zero. compose reads one source bit and then visits each byte in every
 * clip box, row by row, computing both factors per pixel from the current destination byte.
 * Integer factors use 255 for 1, and adding 0x7f before dividing by 255 rounds to the nearest
 * value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointXor implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The casts require byte[] storage for the destination and int[] storage for the source.
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the top bit of element 0 is taken, so srcBit is 0 or 1 and applies to every pixel.
        final int srcBit = srcRawStorage[0] >>> 31;

        if (dstClipOnSurface == null) {
            // A null clip is replaced by the full extents of the destination drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

       /*
        Fa and Fb
        (1-da/sa), (1-sa/da)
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

                    // Calculate Fa that is used to generate final value result
                    int Fa = 0xff;
                    // Calculate Fb which is used to generate final value result
                    int Fb = 0xff;

                    final int div = (srcBit * 0xff);
                    if (div != 0) {
                        Fa = 0xff * (dstValue&0xff) / div; // (d/s) in range of 0 .. 1
                    } else {
                        // srcBit 0 leaves d/s with no bound, so MAX_VALUE forces Fa to 0 on the
                        // next line.
                        Fa = Integer.MAX_VALUE;
                    }
                    // With srcBit 1, Fa equals 255 minus d. Example: d 200 gives Fa 55.
                    Fa = Fa > 0xff ? 0 : 0xff - Fa;

                    final int div2 = (dstValue&0xff);
                    if (div2 != 0) {
                        Fb = 0xff * ( srcBit * 0xff) / div2; // (s/d) in range of 0 .. 1
                    } else {
                        // A zero destination alpha is sent to MAX_VALUE, which gives Fb 0.
                        Fb = Integer.MAX_VALUE;
                    }
                    // Example: srcBit 1 and d 200 give 65025/200 = 325, so Fb is 0 and the result
                    // is (255*55+127)/255 = 55. srcBit 0 gives Fa 0 and Fb 255, so the byte stays
                    // 200.
                    Fb = Fb > 0xff ? 0 : 0xff - Fb;

                    /*
                    Result
                     */
                    int result = ((div * Fa) + ((dstValue&0xff) * Fb)  + 0x7f) / 0xff;
                    // The sum is clamped so that the byte cast below keeps a value within 0..255.
                    if (result > 0xff) {
                        result = 0xff;
                    }
                    dstRawStorage[dstIndex] = (byte)result;
                }
            }
        }
    }
}
