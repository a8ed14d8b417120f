/*
 * Composites a one-bit source, a single repeated pixel, over an 8-bit alpha destination, with the
 * source weighted per pixel by the alpha byte of an ARGB mask. compose reads the source bit once.
 * Then, for each box of the clip, or of the drawable's extents when the clip is null, it steps the
 * destination and mask indices together along each row. The masked source alpha is added in full,
 * and the destination keeps only the share the source does not already cover.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOver implements IComposer
{
    /**
     * Mask supplying the per-pixel source weight in its top byte. It must be backed by a
     * DataBufferInt, because compose casts its buffer to that type.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0] >>> 31;

        BufferedImage mask = maskImage;
        int[] maskRawStorage = ((DataBufferInt) mask.getData().getDataBuffer()).getData();
        int maskStride = mask.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y*dstStride + dx1;
                // The mask pixel for destination (x, y) sits at (x-dstX, y-dstY), so the clip must
                // lie within the mask placed at that offset.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // fb
                    int fbDiv = (dv&0xff);
                    // When the masked source alpha reaches dv, the ratio is at least 255 and fbA
                    // becomes 0. A dv of 0 takes MAX_VALUE and gets the same result instead of
                    // dividing by zero.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * ((mv)>>>24) / fbDiv);
                    //combine
                    fbA = fbA > 255 ? 0 : 255 - fbA;

                    // With sv=1 the source term is 255 times the mask alpha: dv=200 and mask alpha
                    // 100 give fbA=128 and (25500+25600+127)/255=200. With sv=0 fbA is 255 and dv
                    // is kept.
                    int da = ((( 255 * (sv*(mv>>>24)) + (dv&0xff) * (fbA)) + 127) / 255);  // TODO: Optimize off the one division?
                    // Caps da at 255, the largest value the destination byte holds, before the
                    // narrowing cast.
                    if (da > 255)
                    {
                        da = 255;
                    }

                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
