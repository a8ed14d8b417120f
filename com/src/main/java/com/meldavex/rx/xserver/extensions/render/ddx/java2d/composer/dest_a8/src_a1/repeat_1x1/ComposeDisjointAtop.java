/*
 * Composes a one-bit source onto an eight-bit alpha destination in place. The source factor is 1
 * minus (1-d)/s, clamped at zero, and the destination factor is min(1, (1-s)/d). compose reads one
 * source bit, uses the drawable extents when no clip is given, and walks each clip box row by row.
 * For every byte it computes both factors from the current destination alpha and stores the
 * rounded weighted sum. All values are scaled so that 255 means 1.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeDisjointAtop implements IComposer
{
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY,
                        final int dstX, final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be stored as byte[] with one byte per pixel, and the source as
        // int[].
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // srcBit is the top bit of the source's first int, so it is 0 or 1 and is the same for
        // every pixel.
        final int srcBit = srcRawStorage[0] >>> 31;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        /*
        Fa and Fb
        (1 - (1-da)/sa), min(1, (1-sa)/da)
        */

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++) {
                // Each row begins at y times the stride plus the box's left edge.
                int dstIndex = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstIndex++) {
                    int dstValue = dstRawStorage[dstIndex];
                    // Calculate Fa that is used to generate final value result
                    int Fa = 0xff;
                    // Calculate Fb which is used to generate final value result
                    int Fb = 0xff;

                    final int div = (srcBit * 0xff);
                    if (div != 0) {
                        Fa = 0xff * (0xff - (dstValue&0xff)) / div; // ((1-d)/s)
                    } else {
                        // With srcBit 0 the ratio has no bound, and MAX_VALUE makes the next line
                        // give Fa 0.
                        Fa = Integer.MAX_VALUE;
                    }
                    // Fa is the inverted ratio. Example: srcBit 1 and d 90 give a ratio of 165, so
                    // Fa is 90.
                    Fa = Fa > 0xff ? 0 : 0xff-Fa;

                    final int div2 = (dstValue&0xff);
                    if (div2 != 0) {
                        Fb = 0xff * ( 0xff - (srcBit*0xff)) / div2; // ((1-s)/d)
                    } else {
                        // A zero destination alpha means (1-s)/d has no bound, and the min clamp
                        // below turns MAX_VALUE into a full factor of 255.
                        Fb = Integer.MAX_VALUE;
                    }
                    // Unlike Fa, Fb is clamped to 255 rather than inverted. Example: srcBit 1
                    // gives a numerator of 0, so Fb is 0 and the result is (255*90+127)/255 = 90.
                    // srcBit 0 gives Fb 255, so the byte also stays 90.
                    if (Fb > 0xff) { Fb = 0xff; }

                    /*
                    Result
                     */
                    int result = ((div * Fa) + ((dstValue&0xff) * Fb) + 0x7f) / 0xff;
                    // This clamp keeps the rounded sum within one byte before the cast.
                    if (result > 0xff) {
                        result = 0xff;
                    }
                    dstRawStorage[dstIndex] = (byte)result;
                }
            }
        }
 }
}
