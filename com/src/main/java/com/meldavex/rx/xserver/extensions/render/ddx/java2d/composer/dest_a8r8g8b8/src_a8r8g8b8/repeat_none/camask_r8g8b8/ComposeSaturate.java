package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * A composer that composes the saturate function with a repeat mode of none, a source with alpha channel
 * and an mask with RGB channels.
 * 
 * This composer is composing using als srcPicture with alpha channel and an 
 * mask with only RGB (no alpha)
 *  
 */
public class ComposeSaturate implements IComposer {
    /**
     * Mask with one packed int per pixel; its red, green and blue bytes are used as per-channel
     * divisors.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // first get the buffers for the source and destination drawables.
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // Get the albpha mask surface and raw data
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // getData() copies the whole mask raster on each call, and the width is used as the
        // stride, so the data must be a tightly packed DataBufferInt.
        final int maskStride = maskImage.getWidth();

        // If there was no clip region then use the extents of the destination picture as the clip region.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // this is used for pixel address calculations
        int pixix;

        // Get translations for the source picture
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        // Calculate the source picture extents with translations
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // A destination coordinate equals the source coordinate plus this offset. It is used both
        // to clip the boxes and to index the source.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // iterate through all the clip rectangles, calculate the applicable source and destination rectangles, and 
        // perform the compose operation for the source and destination rectangles.
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Adjust the destination rectangle so that it is within the bounds of the source picture.

            // Adjust the destinations X1, and Y1 first
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            // if the source picture isn't big enough, adjust X2 and Y2 accordingly.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int srcPixix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                pixix = (y * dstStride) + dx1;
                // Despite its name, maskVal is an index into the mask array, not a pixel value.
                int maskVal = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcPixix++, pixix++, maskVal++) {
                    int sv = srcRawStorage[srcPixix];
                    int dv = dstRawStorage[pixix];
                    int mv = maskRawStorage[maskVal];

                    // per-channel divisors from the source alpha times the mask; a zero divisor
                    // yields the maximum factor
                    int faDivR = (sv >>> 24) * ((mv >>> 16) & 0xFF);
                    int faDivG = (sv >>> 24) * ((mv >>> 8) & 0xFF);
                    int faDivB = (sv >>> 24) * (mv & 0xFF);
                    int faDivA = sv >>> 24;

                    // The factor is 65025 * (255 - destination alpha) / (source alpha * mask
                    // channel). For destination alpha 127 and source alpha 255 it is 8323200 /
                    // (255 * mask), e.g. mask 200 gives 163 and mask 100 gives 326, which is
                    // clamped to 255.
                    int faR = faDivR == 0 ? 0x7FFFFFFF : ((65025 * (255 - (dv >>> 24))) / faDivR);
                    int faG = faDivG == 0 ? 0x7FFFFFFF : ((65025 * (255 - (dv >>> 24))) / faDivG);
                    int faB = faDivB == 0 ? 0x7FFFFFFF : ((65025 * (255 - (dv >>> 24))) / faDivB); 
                            // The alpha divisor is the source alpha.
                            int faA = faDivA == 0 ? 0x7FFFFFFF : ((255 * (255 - (dv >>> 24))) / faDivA);
                    // These clamps must come before the multiplications below. Multiplying a
                    // source channel by the 0x7FFFFFFF sentinel would overflow an int, while 255
                    // keeps every product at or below 65025.
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;
                    if (faA > 255) faA = 255;

                    // The destination keeps full weight and the scaled, masked source is added to
                    // it, so a result over 255 is possible and is clamped.
                    int da = ((255*(dv >>> 24)) + ((sv>>>24)*faA) + 127) / 255;
                    if (da >255) da=255;
                    int dr = ((255*((dv >>> 16) & 0xff)) + ((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255)*faR + 127) / 255;
                    if (dr >255) dr=255;
                    int dg = ((255*((dv >>> 8) & 0xff)) + ((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255)*faG + 127) / 255;
                    if (dg >255) dg=255;
                    int db = ((255*(dv & 0xff)) + (((sv & 0xff) * (mv & 0xff) + 127) / 255)*faB + 127) / 255;
                    if (db >255) db=255;
                    
                    dstRawStorage[pixix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
