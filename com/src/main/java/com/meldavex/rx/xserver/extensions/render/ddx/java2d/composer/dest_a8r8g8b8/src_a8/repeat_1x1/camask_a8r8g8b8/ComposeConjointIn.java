/*
 * Composites one source alpha byte through the alpha of an a8r8g8b8 mask onto an int a8r8g8b8
 * destination, writing back into the destination's raw int array and holding only the mask image
 * given at construction. compose visits each clip box, or the whole drawable when the clip is
 * null, stepping destination and mask indices together along each row. Per pixel it scales the
 * mask-weighted source by a factor drawn from the destination alpha and stores that as the new
 * alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointIn implements IComposer {

    /**
     * Only the alpha byte of each packed mask int is read; the image must be backed by a
     * DataBufferInt for the cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Element 0 is the only source value read, so it applies to every pixel.
        byte sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are destination coordinates less (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Source alpha weighted by mask alpha, rounded: 255 and 128 give (32640 + 127)
                    // / 255 = 128.
                    int faDivA = ((sv & 0xFF) * (mv >>> 24) + 127) / 255;
                    // Zero source alpha times mask alpha yields MAX_VALUE, clamped to 255. Dest
                    // alpha 64 over source 255 and mask 128 gives 127.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivA;
                    faA = faA > 255 ? 255 : faA;

                    // The source is weighted by the mask alpha, then scaled by the factor and
                    // rounded: source 255 under mask 255 with factor 127 gives 127.
                    int da = (((((sv & 0xFF) * (mv >>> 24) + 127) / 255) * faA) + 0x7f) / 0xFF;
                    // Only alpha is set; the red, green and blue bytes become zero.
                    dstRawStorage[dstix] = da << 24;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
