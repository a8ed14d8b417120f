package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
 * Conjoint OUT with a component-alpha mask. The destination value is not read.
 * 
 * Doesn't use source alpha.
 */
public class ComposeConjointOut implements IComposer {

    private final BufferedImage maskImage;

    /**
     * Construct.
     * 
     * @param maskImage mask image sample array (must be an <code>INT_ARGB</code> image)
     */
    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Compose.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // srcX and srcY are unused: a 1x1 repeating source gives every destination pixel the same
        // source pixel.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // Picture's data
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Source picture's value.
        // 1x1 repeating source: a single pixel.
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Iterate the boxes of the clipping region.
        // (Possibly not the same size as the drawables.)
        for (Box box : dstClipOnSurface) {
            int dx1, dy1, dx2, dy2;
            int faR, faG, faB;

            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask's origin lies at (dstX, dstY) on the destination, and its rows are
                // width ints apart. Each clip box must stay inside that mask rectangle or the
                // index leaves the array.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++) {
                    // The mask is ARGB with red in bits 16-23, while both surfaces are B8G8R8 with
                    // red in bits 0-7. So the mask's red channel scales the pixel's low byte.
                    int mv = maskRawStorage[maskix];
                    int faDivR, faDivG, faDivB;

                    // Only component alpha
                    faDivR = (mv >>> 16) & 0xff;
                    faDivG = (mv >>> 8) & 0xff;
                    faDivB = (mv) & 0xff;

                    // Fa = 1 - min(1, 1 / mask) per channel; a zero mask channel gives Fa = 0
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivR);
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivG);
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * 255) / faDivB);

                    // Integer.MAX_VALUE sends a zero channel to the "> 255" branch without
                    // dividing by zero. Worked: m = 255 gives 65025 / 255 = 255, so Fa = 0; m =
                    // 128 gives 508, also Fa = 0.
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    // R = Fa * Rs; the destination doesn't contribute
                    dstRawStorage[dstix] = (((((sv & 0xff) * faR + 127) / 255)) | ((((sv >>> 8) & 0xff) * faG + 127) / 255) << 8 | (((((sv >>> 16) & 0xff)
                            * faB + 127) / 255)) << 16);
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
