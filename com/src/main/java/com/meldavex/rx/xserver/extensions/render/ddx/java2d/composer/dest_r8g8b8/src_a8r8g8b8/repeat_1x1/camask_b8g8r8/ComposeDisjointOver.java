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
 * disjoint over operator, using a per-channel (component alpha) B8G8R8 mask.
 *
 * MASK: bits 0-7 = red alpha, bits 8-15 = green alpha, bits 16-23 = blue alpha
 */
public class ComposeDisjointOver implements IComposer {
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Every pixel in the clip is written, or every pixel in the whole drawable when the clip is
     * null. Source bits 24-31 are never read, and result bits 24-31 are always zero.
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

        // getData() copies the whole mask once per call. The stride assumes one int per pixel with
        // no row padding.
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
                // Mask pixel (0,0) lines up with destination pixel (dstX, dstY), so every clip
                // box, shifted by that origin, must lie inside the mask.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

                    int dstValue,  // a dst pixel
                        maskValue; // a mask pixel
                    int fbR, fbG, fbB; // Fb, rgb masked

                    // background value
                    dstValue = dstRawStorage[dstix];

                    // per-channel mask alpha
                    maskValue = maskRawStorage[maskix];

                    // This equals 255 minus the source alpha times the mask channel, always in
                    // 0..255, so the clamp below never changes it.
                    fbR = 255 * (255 - (srcValue >>> 24) * (maskValue & 0xff) / 255) / 255;
                    fbG = 255 * (255 - (srcValue >>> 24) * ((maskValue >>> 8) & 0xff) / 255) / 255;
                    fbB = 255 * (255 - (srcValue >>> 24) * ((maskValue >>> 16) & 0xff) / 255) / 255;

                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    // The source channel is weighted by the mask, plus the destination scaled by
                    // Fb, so the sum goes above 255 only where a source channel exceeds the source
                    // alpha. An opaque source 200 over destination 100 with mask 0 gives 25627/255
                    // = 100.
                    int dr = (((maskValue & 0xff)*((srcValue >>> 16) & 0xff)) + ((dstValue >>> 16) & 0xff) * fbR + 127) / 255;
                    if (dr > 255) dr = 255;

                    int dg = ((((maskValue >>> 8) & 0xff)*((srcValue >>> 8) & 0xff)) + ((dstValue >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;

                    int db = ((((maskValue >>> 16) & 0xff)*((srcValue) & 0xff)) + ((dstValue) & 0xff) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
