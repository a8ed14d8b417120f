/*
 * Blends a source picture into a 24-bit destination surface through a per-component mask, writing
 * each result back into the destination's int array in place. compose collects the destination,
 * source and mask pixel arrays, uses the whole destination drawable when no clip is given, and
 * moves a negative source origin onto the mask origin. It then walks each clip box row by row
 * after clipping it to the source extent, advancing one index per array. Each pixel takes separate
 * red, green and blue weights from the mask's matching bytes. With the weights computed here,
 * every channel comes out equal to the destination's own value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer
{
    /**
     * Each mask pixel is a packed int whose red, green and blue bytes weight the matching
     * channels; the image width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * maskX and maskY mark where mask pixel (0,0) lands in destination coordinates, and srcx and
     * srcy name the source pixel read at that spot.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcx, int srcy, int maskX, int maskY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs int storage with one packed pixel per element; the stride counts ints per
        // row, so a pixel sits at y*stride+x.
        int[] dstRawStorage  = (int[])surfaceBuffer.getRawStorage();
        int   dstStride      = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage  = (int[])srcBuffer.getRawStorage();
        int   srcStride      = srcBuffer.getStorageStride();

        DataBufferInt databuffer = (DataBufferInt)maskImage.getData().getDataBuffer();
        int[] maskRawStorage = databuffer.getData();
        int   maskStride     = maskImage.getWidth();

        if (dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Keeps source and mask paired when the source origin is negative: srcx -3 with maskX 10
        // becomes srcx 0 with maskX 13.
        if (srcx < 0)
        {
            maskX-=srcx;
            srcx = 0;
        }
        if (srcy < 0)
        {
            maskY-=srcy;
            srcy = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcMakeX = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcMakeY = srcPicture.getDrawable().getHeight() + translation.y;

        // A destination coordinate equals the source coordinate plus this offset; in the example
        // above, destination x 13 reads source x 0 and mask x 0.
        int srcOffsetX = maskX - srcx;
        int srcOffsetY = maskY - srcy;

        for (Box box : dstClipOnSurface)
        {
            int minx = box.getX1(), miny = box.getY1(), maxx = box.getX2(), maxy = box.getY2();

            // Narrows the box to the source's span in destination coordinates; if min meets or
            // passes max, the loops below run zero times.
            if (minx < srcx+srcOffsetX)
                minx = srcx+srcOffsetX;
            if (miny < srcy+srcOffsetY)
                miny = srcy+srcOffsetY;
            if (maxx > srcMakeX+srcOffsetX)
                maxx = srcMakeX+srcOffsetX;
            if (maxy > srcMakeY+srcOffsetY)
                maxy = srcMakeY+srcOffsetY;

            for (int yline=miny; yline<maxy; yline++)
            {
                int srcix = (yline - srcOffsetY) * srcStride + (minx - srcOffsetX);
                int dstix = yline * dstStride + minx;
                int maskix = (yline - maskY) * maskStride + (minx - maskX);

                for (int xpos = minx; xpos<maxx; xpos++)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int dr, dg, db;

                    int faDivR = (mv>>>16)&0xff, faDivG = (mv>>>8)&0xff, faDivB = (mv)&0xff;
                    // For m=255 the quotient is 255, and for any smaller nonzero m it exceeds 255
                    // (m=128 gives 508); m=0 takes MAX_VALUE, so the next step yields 0 in every
                    // case.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff*0xff / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff*0xff / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff*0xff / faDivB;

                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    // With fa at 0 this reduces to (255*d+127)/255, which returns d: d=200 gives
                    // 51127/255 = 200.
                    dr = (((sv>>>16)&0xff)*faR + 0xff*((dv>>>16)&0xff) + 0x7f) / 0xff;
                    if (dr>0xff)
                        dr = 0xff;

                    dg = (((sv>>>8)&0xff)*faG + 0xff*((dv>>>8)&0xff) + 0x7f) / 0xff;
                    if (dg>0xff)
                        dg = 0xff;

                    db = (((sv)&0xff)*faB + 0xff*((dv)&0xff) + 0x7f) / 0xff;
                    if (db>0xff)
                        db = 0xff;

                    // The top byte is written as zero; only red, green and blue are stored.
                    dstRawStorage[dstix] = dr<<16 |
                                           dg<<8  |
                                           db;
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
