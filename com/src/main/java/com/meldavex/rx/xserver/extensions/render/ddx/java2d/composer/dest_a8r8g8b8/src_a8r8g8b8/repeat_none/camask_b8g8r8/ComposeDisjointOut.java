/*
 * Writes the disjoint Out result into 32-bit ARGB destination pixels, through a mask whose low,
 * middle and third bytes scale red, green and blue. compose gets int arrays for the destination,
 * source and mask. It moves a negative source origin onto the destination and walks each clip box
 * after cutting it to the mapped source rectangle. Each pixel visited is replaced by Sca*Mc*Fa, so
 * the destination's old colour is lost and only its alpha affects the factor.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * This composition performs the PictOpDisjointOut operation
 * through a component-alpha mask (M):
 * <p>
 * <pre>
 *  Fa = min(1, (1 - Da) / (Sa * Mc))
 *
 *  Dca = Sca * Mc * Fa
 * </pre>
 * </p>
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * The mask pixel at (0,0) corresponds to destination (dstX, dstY). The mask's top byte is
     * never read.
     */
    private final BufferedImage maskImage;
    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        //  Do all Java2D-specific work up front outside of our rendering loop
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int [])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int [])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The mask must be int-backed or the cast throws. The row length is taken as the image
        // width, one int per pixel.
        DataBufferInt maskBuffer = (DataBufferInt)maskImage.getData().getDataBuffer();
        int [] maskRawStorage = maskBuffer.getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving the destination origin by the same amount keeps source and destination pixels
        // paired. For example, srcY=-2 and dstY=5 become srcY=0 and dstY=7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        //  Pre-calculate some constants so we don't have to do it on every each pixel
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is cut to the source area as placed on the destination. If nothing is left,
            // the row or column loop runs zero times.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                // The three arrays have different strides, so each row start is worked out
                // separately. After that, the indices move in step.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Alpha divides by the source alpha.
                    int faDivA = sv >>> 24;
                    // Sa times the mask channel is rounded to 0..255 by adding 127 before
                    // dividing. For example, 255*200 gives 51127/255 = 200.
                    int faDivR = ((sv >>> 24) * (mv & 0xff) + 127) / 255;
                    int faDivG = ((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255;
                    int faDivB = ((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255;
                    // With a nonzero divisor, Da=255 gives 0, so the pixel becomes transparent
                    // black. Da=0 gives 65025/divisor, which is at least 255, so Fa is 255 and the
                    // source passes through scaled only by the mask.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivA;
                    // A zero Sa*Mc gives MAX_VALUE, which the clamp turns into Fa = 1,
                    // the value of min(1, x / 0). Example: Da=128, Sa=255, Mc=200 gives 161, about
                    // 0.63.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;

                    // A quotient above 255 means (1 - Da) / (Sa*Mc) exceeds 1, so the factor stops
                    // at 255.
                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // Each channel is a single product of at most 255*255 plus 127, so it fits in
                    // 0..255 without a clamp. For example, Sa=255 and Da=128 give faA=127, so
                    // da=(32385+127)/255=127.
                    int da = (((sv >>> 24) * faA) + 0x7f) / 255;
                    // The mask is applied and rounded first, then Fa. For example, Sr=200, Mr=200
                    // and faR=161 give 157, then (25277+127)/255=99.
                    int dr = (((((((sv >>> 16) & 0xff) * (mv & 0xff) + 127) / 255) * faR)) + 0x7f) / 255;
                    int dg = (((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG)) + 0x7f) / 255;
                    int db = ((((((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faB)) + 0x7f) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
