package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composes a 1x1 repeating A8R8G8B8 source onto an R8G8B8 destination with the
 * disjoint atop-reverse operator, using a per-channel (component alpha) B8G8R8 mask.
 *
 * MASK: bits 0-7 = red alpha, bits 8-15 = green alpha, bits 16-23 = blue alpha
 */
public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException. Its bits 24-31 are never read.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Writes every pixel inside dstClipOnSurface, or inside the whole drawable when the clip is
     * null. Mask pixel (0,0) lines up with destination pixel (dstX, dstY), so every clip box,
     * shifted by that origin, has to lie inside the mask. Source bits 24-31 are never read, and
     * result bits 24-31 are always zero.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // 1x1 repeating source: a single pixel is used everywhere
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first int of the source storage is read, so srcX and srcY have no effect on the
        // result.
        int srcValue = srcRawStorage[0];

        // BufferedImage.getData() returns a copy of the image as a Raster, so the mask is copied
        // in full once per call. Using the width as stride assumes one int per pixel with no row
        // padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            // force to all.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Converts to mask coordinates by subtracting the destination origin; with dstX=10
                // and dstY=5, surface pixel (12,7) reads mask row 2, column 2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

                    int dstValue,  // a dst pixel
                        maskValue; // a mask pixel
                    int faR, faG, faB; // Fa, rgb masked
                    int fbR, fbG, fbB; // Fb, rgb masked

                    // background value
                    dstValue = dstRawStorage[dstix];

                    // per-channel mask alpha
                    maskValue = maskRawStorage[maskix];

                    faR = (maskValue & 0xff);
                    faG = ((maskValue >>> 8) & 0xff);
                    faB = ((maskValue >>> 16) & 0xff);

                    faR = (faR == 0) ? 0x7fffffff : (0 / faR);
                    faG = (faG == 0) ? 0x7fffffff : (0 / faG);
                    faB = (faB == 0) ? 0x7fffffff : (0 / faB);

                    faR = (faR > 255) ? 255 : faR;
                    faG = (faG > 255) ? 255 : faG;
                    faB = (faB > 255) ? 255 : faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * (maskValue & 0xff) / 255;
                    faG = faG * ((maskValue >>> 8) & 0xff) / 255;
                    faB = faB * ((maskValue >>> 16) & 0xff) / 255;

                    // Since 255*k/255 is exactly k, this is 255 minus the source alpha times the
                    // mask channel, always in 0..255; an opaque source with a mask value of 0x40
                    // gives 191.
                    fbR = 255 * (255 - (srcValue >>> 24) * (maskValue & 0xff) / 255) / 255;
                    fbG = 255 * (255 - (srcValue >>> 24) * ((maskValue >>> 8) & 0xff) / 255) / 255;
                    fbB = 255 * (255 - (srcValue >>> 24) * ((maskValue >>> 16) & 0xff) / 255) / 255;

                    // Because the value above is at most 255, Fb ends up equal to the source alpha
                    // times the mask channel; 191 becomes 64.
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // Adding 127 before dividing by 255 rounds to nearest. The clamp keeps each
                    // channel within its byte.
                    int dr = (((srcValue >>> 16) & 0xff)*faR + ((dstValue >>> 16) & 0xff) * fbR + 127) / 255;
                    if (dr > 255) dr = 255;

                    int dg = (((srcValue >>> 8) & 0xff) * faG + ((dstValue >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;

                    int db = ((srcValue & 0xff) * faB + (dstValue & 0xff) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    // framebuffer new rgb value
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
