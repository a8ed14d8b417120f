/*
 * Scales down the colour channels of an r8g8b8 destination in place, using an eight-bit alpha
 * source and a mask packed one int per pixel. compose walks each box of the clip region after
 * trimming it to the area the source covers in destination space. For every pixel, the source
 * alpha first scales each mask channel. Each destination channel is then multiplied by 255 minus
 * its scaled mask channel and divided by 255 with rounding. Only the mask image is kept between
 * calls.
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
 * composer for an r8g8b8 destination with a component-alpha b8g8r8 mask. Each destination channel
 * is scaled by the complement of the source alpha times its mask channel. The source's size,
 * surface translation and per-pixel alpha are read
 */
public class ComposeAtop implements IComposer
{
    /**
     * Mask pixels; row y of the destination reads mask row y - dstY, from column x - dstX, with
     * each row taken as exactly width ints.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region region, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer buffer = dstDrawable.getBuffer();
        int[] dstSurfaceStorage = (int[])buffer.getRawStorage();

        int dstStride = buffer.getStorageStride();

        int maskStride = maskImage.getWidth();
        // getData returns a copied Raster, and the cast needs an int-packed image.
        int[] maskSurfaceStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();

        if (region == null) {
            region = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination start by the same amount, e.g. srcX -3
        // and dstX 10 become 0 and 13; the mask origin follows the moved dstX.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point surfaceToDrawable = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcMaxX = surfaceToDrawable.x + srcPicture.getDrawable().getWidth();
        int srcMaxY = surfaceToDrawable.y + srcPicture.getDrawable().getHeight();
        int dstToSrcX = dstX - srcX;
        int dstToSrcY = dstY - srcY;

        // loop through each box of the clipping region
        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box clipBox : region) {
            int x1 = clipBox.getX1();
            int y1 = clipBox.getY1();
            int x2 = clipBox.getX2();
            int y2 = clipBox.getY2();

            // Trim the box to the source span in destination space, e.g. x 13 to 63 for a 50-wide
            // source with no translation; a box outside it ends with x1 >= x2 and draws nothing.
            if (x1 < srcX + dstToSrcX) {
                x1 = srcX + dstToSrcX;
            }
            if (y1 < srcY + dstToSrcY) {
                y1 = srcY + dstToSrcY;
            }
            if (x2 > srcMaxX + dstToSrcX) {
                x2 = srcMaxX + dstToSrcX;
            }
            if (y2 > srcMaxY + dstToSrcY) {
                y2 = srcMaxY + dstToSrcY;
            }

            for (int y = y1; y < y2; y++) {
                int dstIndex = (y * dstStride) + x1;
                int maskIndex = ((y-dstY) * maskStride) + x1-dstX;
                for (int x = x1; x < x2; x++) {
                    // The read post-increments dstIndex, which is why the store below writes to
                    // dstIndex - 1.
                    int dstVal = dstSurfaceStorage[dstIndex++];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - dstToSrcY) * srcStride + (x - dstToSrcX)] & 0xff;
                    int maskVal = maskSurfaceStorage[maskIndex++];
                    // Each mask byte becomes round(sa * m / 255); sa 128 and m 255 give (32640 +
                    // 127) / 255 = 128.
                    maskVal = (sa * (maskVal >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (maskVal >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (maskVal & 0xff) + 127) / 255;
                    // The mask holds red in its low byte, which pairs with destination red in bits
                    // 16-23; a scaled channel of 128 gives a factor of 127.
                    int dstComBlendR = 0xff-((maskVal) & 0xff);
                    int dstComBlendG = 0xff-((maskVal >>> 8) & 0xff);
                    int dstComBlendB = 0xff-((maskVal >>> 16) & 0xff);

                    // Red 200 with factor 127 gives (25400 + 127) / 255 = 100.
                    int dstBlendR = ((((dstVal >>> 16) & 0xff)*dstComBlendR)+127)/255;
                    int dstBlendG = ((((dstVal >>> 8) & 0xff)*dstComBlendG)+127)/255;
                    int dstBlendB = (((dstVal & 0xff)*dstComBlendB)+127)/255;

                    int outR = dstBlendR;
                    int outG = dstBlendG;
                    int outB = dstBlendB;

                    // No alpha byte is written, so the top eight bits of the stored pixel are
                    // zero.
                    int result = ((outR << 16) | (outG << 8) | (outB));
                    dstSurfaceStorage[dstIndex-1] = result;
                }
            }
        }

    }
}
