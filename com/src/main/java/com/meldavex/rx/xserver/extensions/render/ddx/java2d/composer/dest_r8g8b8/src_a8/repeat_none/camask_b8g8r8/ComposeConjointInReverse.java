/*
 * Scales the red, green and blue bytes of each destination pixel by the source alpha times the
 * matching mask channel, over the destination clip cut to the source rectangle. The clip defaults
 * to the whole destination drawable, and a negative source offset moves the destination origin
 * instead. For each pixel the mask channels are scaled by the alpha first, then each result scales
 * one destination channel with rounding.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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
 * Composes into an int-per-pixel destination by scaling each destination channel by the source
 * alpha times the matching mask channel. Source pixels are read only for their alpha; only the
 * source size bounds the area written.
 */
public class ComposeConjointInReverse implements IComposer
{
    /**
     * Int-packed mask, one int per pixel, addressed from the destination origin passed to compose.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData returns a copy of the raster; the cast needs an int-backed mask,
        // and the next line takes the image width as the row length.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // make sure we do not read outside the bounds of the the src image
        // e.g. do not read (-x,-y)
        if (srcX < 0) {
            // Moving the destination by the same amount keeps both aligned: srcX = -3 with dstX =
            // 10 becomes srcX = 0, dstX = 13, and the mask origin moves with it.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source edges: width or height plus the translation returned for the source
        // picture.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Maps source to destination coordinates; the source column for destination x is x -
        // toDestX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
      
        // SourceInvariant, so basicaly the src-pixel depends on the alpha-mask
        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            //make sure we stay within the src rectangle
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask column is counted from dstX, not from the box edge, so mask pixel 0
                // sits at the destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // Rounded per-channel multiply by the alpha: sa = 128 and channel 255 give
                    // (32640 + 127) / 255 = 128.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    int fbDiv = 255;
                    // 255 * v / 255 gives v back, so each factor is the scaled mask byte; the low
                    // mask byte feeds red and the high byte feeds blue.
                    int fbR = fbDiv * (mv & 0xFF) / 255;
                    int fbG = fbDiv * ((mv >>> 8 ) & 0xFF) / 255;
                    int fbB = fbDiv * ((mv >>> 16) & 0xFF) / 255;

                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }

                    // Rounded multiply: red 200 with factor 128 gives (25600 + 127) / 255 = 100.
                    int dr = (((((dv>>>16) & 0xFF)) * fbR + 0x7F) / 255);
                    int dg = (((((dv>>> 8) & 0xFF)) * fbG + 0x7F) / 255);
                    int db = (((((dv>> 0) & 0xFF)) * fbB + 0x7F) / 255);
                    // Only bits 0 to 23 are packed back, so the top byte of the pixel becomes 0.
                    dstRawStorage[dstix] = (dr<<16 | dg<<8 | db);
                }
            }
        }
    }
}
