/*
 * Blends a source picture into a 24-bit destination surface through a per-component mask, writing
 * each result back into the destination's int array in place. compose collects the three pixel
 * arrays, uses the whole destination drawable when no clip is given, and moves a negative source
 * origin onto the mask origin. It then walks each clip box row by row after clipping it to the
 * source extent. Per pixel, the mask's red, green and blue bytes set separate source and
 * destination weights. As computed here, the source weight is 0 for every mask value, so each
 * channel becomes the destination value scaled by 255 minus the mask byte.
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

public class ComposeConjointXor implements IComposer
{
    /**
     * Each mask pixel is a packed int whose red, green and blue bytes weight the matching
     * channels; the image width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * maskX and maskY give the destination position of mask pixel (0,0); srcx and srcy give the
     * source pixel read there.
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

        // A negative source origin is pulled to 0 and the mask origin is shifted by the same
        // amount, so srcx -2 with maskX 5 becomes srcx 0 with maskX 7.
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

        // Adding this offset to a source coordinate gives the destination coordinate, and maskX
        // itself is the destination column of mask column 0.
        int srcOffsetX = maskX - srcx;
        int srcOffsetY = maskY - srcy;

        for (Box box : dstClipOnSurface)
        {
            int minx = box.getX1(), miny = box.getY1(), maxx = box.getX2(), maxy = box.getY2();

            // Clips the box to the source's extent expressed in destination coordinates; an
            // inverted box makes the loops run zero times.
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
                // Row start indices, each y*stride+x in its own array's coordinates; the x loop
                // then only increments them.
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
                    // m=255 gives 255 and any smaller nonzero m gives more (m=100 gives 650),
                    // while m=0 takes MAX_VALUE, so the step below sets fa to 0 for every mask
                    // value.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff*0xff / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff*0xff / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff*0xff / faDivB;

                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    int fbDiv = 0xff;
                    // Dividing 255*m by 255 returns m exactly, and since m never exceeds 255 the
                    // next step gives fb = 255 - m.
                    int fbR = 0xff * ((mv>>>16)&0xff) / fbDiv;
                    int fbG = 0xff * ((mv>>>8)&0xff) / fbDiv;
                    int fbB = 0xff * ((mv)&0xff) / fbDiv;

                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // Example: dest 200 under mask 64 gives (0 + 200*191 + 127)/255 = 38327/255 =
                    // 150; mask 0 keeps the destination and mask 255 gives 0.
                    dr = (((sv>>>16)&0xff)*faR + ((dv>>>16)&0xff)*fbR + 0x7f) / 0xff;
                    if (dr>0xff)
                        dr = 0xff;

                    dg = (((sv>>>8)&0xff)*faG + ((dv>>>8)&0xff)*fbG + 0x7f) / 0xff;
                    if (dg>0xff)
                        dg = 0xff;

                    db = (((sv)&0xff)*faB + ((dv)&0xff)*fbB + 0x7f) / 0xff;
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
