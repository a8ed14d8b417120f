/*
 * Applies the Render DisjointAtop operator for a one-bit source, a per-channel RGB mask and a
 * 24-bit RGB destination, changing the destination's int pixel array in place. compose clamps each
 * clip box to the source area. It turns each pixel's source bit times its mask pixel into a
 * per-channel source alpha. With a zero source colour, the result is the destination scaled by Fb,
 * which here works out to 255 minus that alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointAtop implements IComposer {
    /**
     * Component-alpha mask read as one int per pixel, with red in bits 16 to 23, green in 8 to 15
     * and blue in 0 to 7; its data buffer must be a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region clip, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable drawable = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = drawable.getBuffer();
        int[] dstPixels = (int[]) surfaceBuffer.getRawStorage();
        // One int per destination pixel, so pixel (x, y) is at y * dstStride + x.
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskPixels = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // No clip given: use the whole destination drawable
        if (clip == null) {
            clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Translate to correct position
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // Source bounds in local coordinates
        Point srcTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcBoundsX = srcPicture.getDrawable().getWidth() + srcTranslation.x;
        int srcBoundsY = srcPicture.getDrawable().getHeight() + srcTranslation.y;

        // Destination column x reads source column x - deltaDestToSrcX and mask column x - dstX;
        // rows work the same way.
        int deltaDestToSrcX = dstX - srcX;
        int deltaDestToSrcY = dstY - srcY;

        // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Shifting left by 5 turns a row length in ints into one in bits, so 2 ints per row give
        // 64 bits.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        // Calculate possible overlap
        for (Box box : clip) {
            // Apply clip
            int todoX1 = box.getX1();
            int todoY1 = box.getY1();
            int todoX2 = box.getX2();
            int todoY2 = box.getY2();

            // Apply source
            if (todoX1 < srcX + deltaDestToSrcX) {
                // srcX + deltaDestToSrcX equals dstX, so a box never starts left of or above the
                // adjusted destination origin, which keeps the mask and source indexes
                // non-negative.
                todoX1 = srcX + deltaDestToSrcX;
            }
            if (todoY1 < srcY + deltaDestToSrcY) {
                todoY1 = srcY + deltaDestToSrcY;
            }
            if (todoX2 > srcBoundsX + deltaDestToSrcX) {
                // The far edges are exclusive; a box that ends with X2 at or before X1, or Y2 at
                // or before Y1, makes the loops below run zero times.
                todoX2 = srcBoundsX + deltaDestToSrcX;
            }
            if (todoY2 > srcBoundsY + deltaDestToSrcY) {
                todoY2 = srcBoundsY + deltaDestToSrcY;
            }

            // TODO Apply dst
            for (int y = todoY1; y < todoY2; y++) {
                int dstOffsetPerLine = (y) * dstStride;
                int maskOffsetPerLine = (y - dstY) * maskStride;
                int dstIdx = dstOffsetPerLine + todoX1;
                int maskIdx = maskOffsetPerLine + (todoX1 - dstX);
                for (int x = todoX1; x < todoX2; x++) {
                    int dstCol = dstPixels[dstIdx];
                    // Get the mask color on this pixel
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - deltaDestToSrcY) * srcStride + (x - deltaDestToSrcX);
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    int maskCol = sv * maskPixels[maskIdx];

                    // DisjointAtop Fa = max(0, 1 - (1 - Da)/Sa), with Da = 0xff
                    // Factors are scaled to the range 0..0xff
                    int faDivisionR = ((maskCol >>> 16) & 0xFF);
                    int faDivisionG = ((maskCol >>> 8) & 0xFF);
                    int faDivisionB = ((maskCol >>> 0) & 0xFF);

                    int faR = faDivisionR == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - 0xFF)) / faDivisionR;
                    int faG = faDivisionG == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - 0xFF)) / faDivisionG;
                    int faB = faDivisionB == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - 0xFF)) / faDivisionB;

                    faR = faR > 0xFF ? 0 : 0xFF - faR;
                    faG = faG > 0xFF ? 0 : 0xFF - faG;
                    faB = faB > 0xFF ? 0 : 0xFF - faB;

                    // Fb = min(1, (1 - Sa)/Da), with Da = 0xff
                    int fbR = 0xFF * ((0xFF - ((maskCol >>> 16) & 0xFF))) / 0xFF;
                    int fbG = 0xFF * ((0xFF - ((maskCol >>> 8) & 0xFF))) / 0xFF;
                    int fbB = 0xFF * ((0xFF - ((maskCol >>> 0) & 0xFF))) / 0xFF;

                    fbR = fbR > 0xFF ? 0xFF : fbR;
                    fbG = fbG > 0xFF ? 0xFF : fbG;
                    fbB = fbB > 0xFF ? 0xFF : fbB;

                    // The source color is zero, so only the destination term Fb * Dc remains
                    {
                        // Scale each destination channel by Fb, rounded
                        int dstR = (((dstCol >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
                        int dstG = (((dstCol >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                        int dstB = (((dstCol >>> 0) & 0xFF) * fbB + 0x7F) / 0xFF;
                        dstPixels[dstIdx] = (dstR << 16) | (dstG << 8) | dstB;
                    }
                    dstIdx++;
                    maskIdx++;
                }
            }
        }
    }
}
