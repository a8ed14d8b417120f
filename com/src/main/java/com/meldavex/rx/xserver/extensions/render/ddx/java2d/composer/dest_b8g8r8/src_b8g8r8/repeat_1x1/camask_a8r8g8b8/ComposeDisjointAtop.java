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
 * SRC_A = 255
 * 
 * Doesn't use source alpha.
 */
public class ComposeDisjointAtop implements IComposer {

    private final BufferedImage maskImage;

    /**
     * Construct.
     * 
     * @param maskImage mask image sample array (must be an <code>INT_ARGB</code> image)
     */
    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Compose.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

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
        // The source repeats 1x1, so this single pixel serves every destination pixel; srcX and
        // srcY are unused.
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
            int faR, faG, faB, fbR, fbG, fbB;

            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (x - dstX, y - dstY) pairs with destination pixel (x, y). Rows are
                // maskStride ints apart with no padding.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));

                for (int x = dx1; x < dx2; x++) {
                    int mv, dv;
                    int faDivR, faDivG, faDivB, fbDiv;
                    int dr, dg, db;

                    dv = dstRawStorage[dstix];

                    // Mask bits 16-23 are ARGB red, which scales the B8G8R8 low byte (red) of both
                    // source and destination.
                    mv = maskRawStorage[maskix];

                    // Only component alpha
                    faDivR = (mv >>> 16) & 0xff;
                    faDivG = (mv >>> 8) & 0xff;
                    faDivB = (mv) & 0xff;

                    // Fa = 1 - min(1, 0 / mask) per channel; a zero mask channel gives Fa = 0
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : ((0 * 255) / faDivR);
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : ((0 * 255) / faDivG);
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : ((0 * 255) / faDivB);

                    // The numerator is 0, so a nonzero channel gives 0 and Fa = 255, while a zero
                    // channel holds Integer.MAX_VALUE and gets Fa = 0. The source term is then
                    // weighted by the mask channel.
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // Fb = 1 - mask per channel
                    fbDiv = 255;

                    // 255 * (255 - m) / 255 is exactly 255 - m, in 0..255. m = 0 keeps the whole
                    // destination, and m = 255 drops it.
                    fbR = (255 * (255 - ((mv >>> 16) & 0xff))) / fbDiv; // clamp max to 0xff
                    fbG = (255 * (255 - ((mv >>> 8) & 0xff))) / fbDiv; // clamp max to 0xff
                    fbB = (255 * (255 - (mv & 0xff))) / fbDiv; // clamp max to 0xff

                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    // R = Fa * Rs + Fb * Rd, clamped to 255
                    dr = ((sv & 0xff) * faR + (dv & 0xff) * fbR + 127) / 255;
                    // Worked: s = 100, d = 200, m = 128 gives Fa = 128, Fb = 127, and (12800 +
                    // 25400 + 127) / 255 = 150. Each sum is clamped to 255.
                    if (dr > 255) {
                        dr = 255;
                    }
                    dg = (((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }
                    db = (((sv >>> 16) & 0xff) * faB + ((dv >>> 16) & 0xff) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
