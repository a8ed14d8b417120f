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
 * disjoint out operator, using a per-channel (component alpha) B8G8R8 mask.
 *
 * MASK: bits 0-7 = red alpha, bits 8-15 = green alpha, bits 16-23 = blue alpha
 */
public class ComposeDisjointOut implements IComposer {
    private final BufferedImage maskImage;

    /**
     * The mask must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The destination pixel is overwritten without being read. Source bits 24-31 are never read,
     * and result bits 24-31 are always zero.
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

                    int maskValue, faR, faG, faB;
                    int dr, dg, db;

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

                    // No clamp is needed here. Factor 255 only comes with a zero mask channel,
                    // which weights the source to 0; with factor 0 the channel becomes 0 too.
                    dr = (((srcValue >>> 16) & 0xff) * faR + 127) / 255;
                    dg = (((srcValue >>> 8) & 0xff) * faG + 127) / 255;
                    db = (((srcValue & 0xff) * faB) + 127) / 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
