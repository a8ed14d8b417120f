/*
 * Blends a source picture into a 24-bit destination surface through a per-component mask, writing
 * each result back into the destination's int array in place. compose gathers the three pixel
 * arrays, uses the whole destination drawable when no clip is given, and moves a negative source
 * origin onto the mask origin. It then walks each clip box row by row after clipping it to the
 * source extent. With the weights computed here, the source adds nothing to any channel. Each
 * channel becomes the destination value scaled by the mask byte, d*m/255 rounded, so a zero byte
 * writes 0 and 255 keeps the destination.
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

public class ComposeDisjointAtopReverse implements IComposer
{
    /**
     * Each mask pixel is a packed int whose red, green and blue bytes weight the matching
     * channels; the image width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage)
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
        // The cast needs int storage with one packed pixel per element, and the stride counts ints
        // per row.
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

        // A negative source origin is set to 0 and the mask origin moves by the same amount: srcx
        // -1 with maskX 8 becomes srcx 0 with maskX 9.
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

        // A destination coordinate equals the source coordinate plus this offset, so each
        // destination pixel pairs with one source pixel and one mask pixel.
        int srcOffsetX = maskX - srcx;
        int srcOffsetY = maskY - srcy;

        for (Box box : dstClipOnSurface)
        {
            int minx = box.getX1(), miny = box.getY1(), maxx = box.getX2(), maxy = box.getY2();

            // Clips the box to the source span in destination coordinates; an empty result makes
            // the row loop run zero times.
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
                // Start indices for the row, each y*stride+x in its own array; the x loop then
                // increments all three together.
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
                    // A nonzero m gives 0/m = 0, while m=0 takes MAX_VALUE, which the clamps below
                    // cut to 255; so fa is 255 only where the mask byte is zero.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    if (faR>0xff)
                        faR = 0xff;
                    if (faG>0xff)
                        faG = 0xff;
                    if (faB>0xff)
                        faB = 0xff;

                    int fbDiv = 0xff;
                    // This first yields 255-m; the flip below turns it into 255-(255-m) = m, so
                    // mask 64 gives 191 and then 64.
                    int fbR = 0xff * (0xff-((mv>>>16)&0xff)) / fbDiv;
                    int fbG = 0xff * (0xff-((mv>>>8)&0xff)) / fbDiv;
                    int fbB = 0xff * (0xff-((mv)&0xff)) / fbDiv;

                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // Adding 0x7f rounds to nearest. The source is weighted by the mask, so it adds
                    // nothing where fa is 0xff; the clamp only guards. Example: dest 200 under mask
                    // 64 gives (0 + 12800 + 127) / 255 = 50.
                    dr = (((sv>>>16)&0xff)*faDivR*faR/0xff + ((dv>>>16)&0xff)*fbR + 0x7f) / 0xff;
                    if (dr>0xff)
                        dr = 0xff;

                    // Green and blue use their own mask bytes, so channels can differ: mask
                    // 0x00FF00 keeps green and writes 0 to red and blue.
                    dg = (((sv>>>8)&0xff)*faDivG*faG/0xff + ((dv>>>8)&0xff)*fbG + 0x7f) / 0xff;
                    if (dg>0xff)
                        dg = 0xff;

                    db = (((sv)&0xff)*faDivB*faB/0xff + ((dv)&0xff)*fbB + 0x7f) / 0xff;
                    if (db>0xff)
                        db = 0xff;

                    // The top byte is written as zero.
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
