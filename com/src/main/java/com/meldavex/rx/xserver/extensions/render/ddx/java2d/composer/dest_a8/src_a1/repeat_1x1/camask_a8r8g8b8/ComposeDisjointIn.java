/*
 * Computes a per-pixel alpha into an 8-bit alpha destination. The source is a single repeated
 * one-bit pixel, weighted per pixel by the alpha byte of an ARGB mask. compose reads the source
 * bit once, then walks each box of the clip, or the drawable's extents when the clip is null,
 * stepping the destination and mask indices together along each row. Each new alpha is the masked
 * source scaled by faA. faA shrinks as the destination's uncovered share grows relative to the
 * mask alpha.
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

public class ComposeDisjointIn implements IComposer
{
    /**
     * Mask whose top byte weights the source per pixel. compose requires its raster to be backed
     * by a DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage)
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
                // Mask coordinates are destination coordinates minus (dstX, dstY). The destination
                // is one byte per pixel with dstStride bytes per row.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                        // fa
                        int faDivA = (mv >>> 24);
                        // A zero mask alpha gives MAX_VALUE and so faA=0. A dv of 0 also gives
                        // faA=0 for any mask alpha, since 255*255/ma is at least 255, so an empty
                        // destination stays 0.
                        int faA = (faDivA == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv&0xff))  / faDivA);
                        //combineC
                        faA = faA > 255 ? 0 : 255 - faA;

                            // The old destination enters only through faA, and sv=0 always writes
                            // 0. For example, sv=1, dv=200 and mask alpha 100 give faA=255-140=115
                            // and da=(11500+127)/255=45. The largest value is
                            // (65025+127)/255=255, so no clamp is needed.
                            int da = (((sv*faDivA * (faA)) + 127) / 255);  // TODO: Optimize off the one division?
                            dstRawStorage[dstix] = (byte) da;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
