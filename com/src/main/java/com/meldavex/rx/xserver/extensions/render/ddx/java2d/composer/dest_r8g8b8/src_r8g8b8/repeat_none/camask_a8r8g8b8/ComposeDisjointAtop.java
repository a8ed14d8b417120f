/*
 * Blends a source picture into a 24-bit destination surface through a per-component mask, writing
 * each result back into the destination's int array in place. compose gathers the three pixel
 * arrays, falls back to the whole destination drawable when no clip is given, and moves a negative
 * source origin onto the mask origin. It then walks each clip box row by row after clipping it to
 * the source extent, advancing one index per array. Each channel becomes the source value times
 * the mask byte plus the destination value times 255 minus the mask byte, rounded and divided by
 * 255. A zero mask byte leaves that destination channel unchanged.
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

public class ComposeDisjointAtop implements IComposer
{
    /**
     * Each mask pixel is a packed int whose red, green and blue bytes weight the matching
     * channels; the image width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * maskX and maskY mark the destination position of mask pixel (0,0), and srcx and srcy name
     * the source pixel read there.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcx, int srcy, int maskX, int maskY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs int storage with one packed pixel per element; the stride counts ints per
        // row, giving y*stride+x.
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

        // Shifting the mask origin by the same amount keeps source and mask aligned: srcx -4 with
        // maskX 6 becomes srcx 0 with maskX 10.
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

        // These are the exclusive right and bottom edges of the source, so reads stay inside its
        // width and height after translation.
        int srcMakeX = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcMakeY = srcPicture.getDrawable().getHeight() + translation.y;

        int srcOffsetX = maskX - srcx;
        int srcOffsetY = maskY - srcy;

        for (Box box : dstClipOnSurface)
        {
            int minx = box.getX1(), miny = box.getY1(), maxx = box.getX2(), maxy = box.getY2();

            // Clips the box to the source span in destination coordinates; if min meets or passes
            // max, nothing is drawn for that box.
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
                // Start indices for the row; the x loop below then steps all three together.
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
                    // Dividing 0 by a nonzero m gives 0, so fa becomes 255 below; m=0 takes
                    // MAX_VALUE and becomes 0. Either way the source term ends up as s*m.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    int fbDiv = 0xff;
                    // 255*(255-m)/255 divides exactly to 255-m, which already lies in 0..255, so
                    // the clamps below never change it.
                    int fbR = 0xff * (0xff-((mv>>>16)&0xff)) / fbDiv;
                    int fbG = 0xff * (0xff-((mv>>>8)&0xff)) / fbDiv;
                    int fbB = 0xff * (0xff-((mv)&0xff)) / fbDiv;

                    if (fbR>0xff)
                        fbR = 0xff;
                    if (fbG>0xff)
                        fbG = 0xff;
                    if (fbB>0xff)
                        fbB = 0xff;

                    // The result rounds to nearest and, with the source weighted by the mask,
                    // stays within 0xff. Example: 200*64 + 100*191 + 127 = 32027 gives 125.
                    dr = (((sv>>>16)&0xff)*faDivR*faR/0xff + ((dv>>>16)&0xff)*fbR + 0x7f) / 0xff;
                    // The product s*m*fa is formed before its own /0xff, so with fa 255 it is
                    // exact; its maximum of 255*255*255 = 16,581,375 fits in an int.
                    if (dr>0xff)
                        dr = 0xff;

                    dg = (((sv>>>8)&0xff)*faDivG*faG/0xff + ((dv>>>8)&0xff)*fbG + 0x7f) / 0xff;
                    if (dg>0xff)
                        dg = 0xff;

                    db = (((sv)&0xff)*faDivB*faB/0xff + ((dv)&0xff)*fbB + 0x7f) / 0xff;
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
