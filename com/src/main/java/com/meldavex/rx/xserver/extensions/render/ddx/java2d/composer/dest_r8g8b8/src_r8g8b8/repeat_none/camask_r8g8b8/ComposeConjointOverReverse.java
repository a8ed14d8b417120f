/*
 * Blends a source picture into a destination surface under a per-channel mask, writing packed RGB
 * ints straight into the destination's raw int storage. The source offset, destination offset and
 * source size together limit each box of the destination clip, or of the whole destination
 * drawable when no clip is given. Each pixel's red, green and blue are computed separately from
 * the source, the destination and the matching mask channel. The mask's top-left pixel lines up
 * with the destination offset.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

/**
 * {@link IComposer} implementation that implements Conjoint Over Reverse operator
 */
public class ComposeConjointOverReverse implements IComposer
{

    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        //Start all the raw storage indexes from image (0,0) -> top left.

        //Mask image estimation
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask is read as one int per pixel with rows of exactly its width, so the mask image
        // must be int-packed (the DataBufferInt cast throws otherwise) and large enough for every
        // clipped pixel.
        int maskStride = maskImage.getWidth();



        if (dstClipOnSurface == null) //Not clipped on surface. Use full surface
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source offset moves the destination start instead, e.g. srcX=-3, dstX=10
        // gives srcX=0, dstX=13, so source reads never go below column 0.
        if (srcX < 0) {//Offset is on srcPicture
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0){//Offset is on srcPicture
            dstY -= srcY;
            srcY = 0;
        }

        // The translation only widens the source's right and bottom limits; the pixel indexes
        // below do not use it.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture); //Take this into account for bounds only.
        int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamps the clip box to the source rectangle mapped into destination space; if the
            // clamped box is empty the row and column loops simply do not run.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;


            for (int y = dy1 ; y < dy2 ; y ++) {

                int srcix = ((y - toDestY) * srcStride ) + (dx1 - toDestX) ;
                int dstix = y * dstStride + dx1;
                // The mask index is relative to the adjusted destination offset, so destination
                // pixel (dstX, dstY) reads mask pixel (0, 0).
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1 ; x < dx2 ; x ++) {

                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //really a[].out  (which is: channel_value * (1 - alpha_of_the_other) (Same operation per channel).
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>>  8) & 0xFF;
                    int faDivB = (mv       ) & 0xFF;

                    // The source factor comes out 0 for every mask value: m=255 gives
                    // 65025/255=255 and 255-255=0, m=128 gives 508, which is over 255 and so 0,
                    // and m=0 takes the MAX_VALUE path to 0.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 65025 / faDivR; // (255 * 255) / faDiv
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 65025 / faDivG; // (255 * 255) / faDiv
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 65025 / faDivB; // (255 * 255) / faDiv

                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;


                    //Operate per channel (destination kept in full, scaled for division by 255).
                    int dr = ((((sv >>> 16) & 0xFF) * faR + 255 * ((dv >>> 16) & 0xFF) + 127) / 255);   if (dr > 255) dr = 255;
                    // With a source factor of 0 each channel is (255*d+127)/255, which equals d,
                    // e.g. d=200 gives 51127/255=200.
                    int dg = ((((sv >>>  8) & 0xFF) * faG + 255 * ((dv >>>  8) & 0xFF) + 127) / 255);   if (dg > 255) dg = 255;
                    int db = ((((sv       ) & 0xFF) * faB + 255 * ((dv       ) & 0xFF) + 127) / 255);   if (db > 255) db = 255;

                    // Only the low 24 bits are set, so the stored pixel's top byte is always 0.
                    dstRawStorage[dstix] =  (dr << 16) |  (dg << 8) | (db);

                    //Next pixel on horizontal
                    srcix ++;
                    dstix ++;
                    maskix ++;
                }
            }
        }


    }
}
