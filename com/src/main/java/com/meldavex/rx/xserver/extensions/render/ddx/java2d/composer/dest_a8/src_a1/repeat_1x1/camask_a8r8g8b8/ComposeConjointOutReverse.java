/*
 * Applies one alpha compositing rule to an 8-bit alpha destination. The source is a single
 * repeated one-bit pixel, and the alpha byte of an ARGB mask weights it per pixel. compose reads
 * the source bit once. It then walks each box of the clip, or the drawable's extents when the clip
 * is null, row by row, moving the destination and mask indices in step. Each destination alpha is
 * multiplied by a factor that falls as the masked source alpha grows relative to it, so the source
 * never adds coverage and da never exceeds dv.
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

public class ComposeConjointOutReverse implements IComposer
{
    /**
     * Mask read per pixel for its top byte only. compose casts its raster's buffer to
     * DataBufferInt, so any other buffer type throws ClassCastException there.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage)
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
        // The single source pixel is read once. Its top bit gives sv of 0 or 1.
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
                // Mask coordinates are destination coordinates minus (dstX, dstY), while the
                // destination holds one byte per pixel at dstStride bytes per row. Clip boxes that
                // fall outside the mask placed at that offset index past its array.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // fb
                    int fbDiv = (dv&0xff);
                    // A zero destination alpha gives MAX_VALUE, which the next step turns into
                    // fbA=0. This avoids a division by zero and leaves da at 0.
                    int fbA = (fbDiv == 0 ? Integer.MAX_VALUE : 255 * sv * ((mv)>>>24) / fbDiv);
                    //combineC
                    fbA = fbA > 255 ? 0 : 255 - fbA;



                    // The +127 rounds to nearest. For example, sv=1, dv=200 and mask alpha 100 give
                    // fbA=255-127=128 and (25600+127)/255=100. With sv=0 fbA is 255 and dv is kept.
                    int da = (((dv&0xff) * (fbA) + 127) / 255);
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
