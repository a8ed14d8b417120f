/*
 * Scales down an r8g8b8 destination in place from an eight-bit alpha source and an int-packed
 * mask, pixel by pixel over each clip box trimmed to the source's span in destination space. Each
 * mask channel is first scaled by the source alpha. Each destination channel is then multiplied by
 * 255 minus that scaled channel and divided by 255 with rounding. This gives the same per-channel
 * factor as ComposeAtop. The mask image is the only state held between calls.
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

public class ComposeConjointAtop implements IComposer
{
    /**
     * Mask read on each call; mask row y - dstY, column x - dstX, with each row taken as exactly
     * width ints.
     */
    private final BufferedImage maskImage;

    /**
     * composer for an r8g8b8 destination with a component-alpha b8g8r8 mask. The source's size,
     * surface translation and per-pixel alpha are read
     */
    public ComposeConjointAtop(BufferedImage maskImage)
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
        // getData yields a copied Raster; an image not backed by DataBufferInt fails this cast.
        int[] maskSurfaceStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();

        // Without a clip region the destination drawable's full extents are used.
        if (region == null) {
            region = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin pushes the destination start forward by the same amount, e.g.
        // srcY -2 and dstY 5 become 0 and 7; the mask origin follows.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point surfaceToDrawable = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Right and bottom edges of the source: its surface translation plus its drawable size.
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

            // Trim the box to the source span in destination space; when the box lies outside it,
            // x1 >= x2 or y1 >= y2 and the loops below do nothing.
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
                    // Post-increment on read, so the result is stored back at dstIndex - 1.
                    int dstVal = dstSurfaceStorage[dstIndex++];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - dstToSrcY) * srcStride + (x - dstToSrcX)] & 0xff;
                    int maskVal = maskSurfaceStorage[maskIndex++];
                    // Each mask byte becomes round(sa * m / 255), e.g. sa 128 and m 255 give
                    // (32640 + 127) / 255 = 128.
                    maskVal = (sa * (maskVal >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (maskVal >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (maskVal & 0xff) + 127) / 255;

                    int dstComAmtR = (maskVal) & 0xff;
                    int dstComAmtG = (maskVal >>> 8) & 0xff;
                    int dstComAmtB = (maskVal >>> 16) & 0xff;

                    int dstComR = dstComAmtR == 0 ? Integer.MAX_VALUE : (255 * 255) / (dstComAmtR);
                    int dstComG = dstComAmtG == 0 ? Integer.MAX_VALUE : (255 * 255) / (dstComAmtG);
                    int dstComB = dstComAmtB == 0 ? Integer.MAX_VALUE : (255 * 255) / (dstComAmtB);

                    if (dstComR > 255) {
                        dstComR = 255;
                    }
                    if (dstComG > 255) {
                        dstComG = 255;
                    }
                    if (dstComB > 255) {
                        dstComB = 255;
                    }

                    int dstComBlendR = 255;
                    int dstComBlendG = 255;
                    int dstComBlendB = 255;

                    // 255 * m / 255 divides exactly, so each value equals its scaled mask channel
                    // m; the low byte is red for this mask.
                    dstComBlendR = (dstComBlendR * (maskVal & 0xff)) / 255;
                    dstComBlendG = (dstComBlendG * ((maskVal >>> 8) & 0xff)) / 255;
                    dstComBlendB = (dstComBlendB * ((maskVal >>> 16) & 0xff)) / 255;

                    // With m at most 255 this yields 255 - m, e.g. 127 for m 128, and red 200 then
                    // becomes (25400 + 127) / 255 = 100.
                    dstComBlendR = dstComBlendR > 255 ? 0 : 255 - dstComBlendR;
                    dstComBlendG = dstComBlendG > 255 ? 0 : 255 - dstComBlendG;
                    dstComBlendB = dstComBlendB > 255 ? 0 : 255 - dstComBlendB;

                    int dstBlendR = ((((dstVal >>> 16) & 0xff)*dstComBlendR)+127)/255;
                    int dstBlendG = ((((dstVal >>> 8) & 0xff)*dstComBlendG)+127)/255;
                    int dstBlendB = (((dstVal & 0xff)*dstComBlendB)+127)/255;

                    int outR = dstBlendR;
                    int outG = dstBlendG;
                    int outB = dstBlendB;

                    // Alpha bits 24-31 are left zero in the stored pixel.
                    int result = ((outR << 16) | (outG << 8) | (outB));
                    dstSurfaceStorage[dstIndex-1] = result;
                }
            }
        }

    }
}
