/*
 * Computes per-channel factors for a mask-weighted blend of source and destination and writes the
 * rounded result into the destination's int buffer over the clipped area. The source factor is 255
 * minus the conjoint value 255*255/m when that value is at most 255, and zero otherwise. The
 * destination factor is the mask channel m. For every m from 0 to 255 the source factor works out
 * to zero, so each channel becomes the destination scaled by its mask channel. Clipping, indexing
 * and byte layouts follow the other composers in these packages.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtopReverse implements IComposer
{
    /**
     * Mask image whose pixels compose reads through getData; it must be int-backed, and its origin
     * lines up with the adjusted (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the destination drawable's extent is the whole region.
        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved into the destination so source indexing starts at
        // zero.
        if(srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping to the source rectangle in destination space may empty the box, and then
            // nothing is written for it.
            if((dx1 < srcX+toDestX))
            {
                dx1 = srcX+toDestX;
            }
            if((dy1 < srcY+toDestY))
            {
                dy1 = srcY+toDestY;
            }
            if((dx2 > srcX2+toDestX))
            {
                dx2 = srcX2+toDestX;
            }
            if((dy2 > srcY2+toDestY))
            {
                dy2 = srcY2+toDestY;
            }

            for(int y = dy1; y < dy2; ++y)
            {
                // Destination x minus toDestX gives the matching source column, and y likewise
                // gives the row.
                int srcix = (y-toDestY)*srcStride+(dx1-toDestX);
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for(int x = dx1; x < dx2; ++x)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv>>>16) & 0xFF;
                    int faDivG = (mv>>>8) & 0xFF;
                    int faDivB = (mv & 0xFF);

                    // A zero mask channel takes Integer.MAX_VALUE instead of dividing by zero, and
                    // the test below then gives a factor of 0.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : 0xFF*0xFF/faDivR);
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : 0xFF*0xFF/faDivG);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : 0xFF*0xFF/faDivB);

                    // m 255 gives 65025 / 255 = 255, which is not above 255, so fa = 255 - 255 =
                    // 0; m 254 gives 256 and m 128 gives 508, both above 255, so fa = 0.
                    if(faR > 0xFF)
                    {
                        faR = 0;
                    }
                    else
                    {
                        faR = 0xFF - faR;
                    }

                    if(faG > 0xFF)
                    {
                        faG = 0;
                    }
                    else
                    {
                        faG = 0xFF - faG;
                    }

                    if(faB > 0xFF)
                    {
                        faB = 0;
                    }
                    else
                    {
                        faB = 0xFF - faB;
                    }

                    // Dividing by 255 after multiplying by 255 makes each fb exactly its mask
                    // channel, so the clamps below leave it as is.
                    int fbDiv = 0xFF;
                    int fbR = (0xFF*((mv>>>16) & 0xFF)) / fbDiv;
                    int fbG = (0xFF*((mv>>>8) & 0xFF)) / fbDiv;
                    int fbB = (0xFF*(mv & 0xFF)) / fbDiv;

                    if(fbR > 0xFF) fbR = 0xFF;
                    if(fbG > 0xFF) fbG = 0xFF;
                    if(fbB > 0xFF) fbB = 0xFF;

                    // Worked value with fa 0: destination red 200 and mask red 64 give (12800 +
                    // 127) / 255 = 50.
                    int dr = ((sv & 0xFF)*faR + ((dv>>>16) & 0xFF)*fbR+0x7F)/0xFF;
                    if(dr > 0xFF) dr = 0xFF;

                    // Green and blue reread the same source element as sv.
                    int dg = ((srcRawStorage[srcix] >>> 8 & 0xFF)*faG + ((dv>>>8) & 0xFF)*fbG+0x7F)/0xFF;
                    if(dg > 0xFF) dg = 0xFF;

                    int db = ((srcRawStorage[srcix] >>> 16 & 0xFF)*faB + (dv & 0xFF)*fbB+0x7F)/0xFF;
                    if(db > 0xFF) db = 0xFF;

                    // The top byte of the stored pixel is zero.
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db);

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
