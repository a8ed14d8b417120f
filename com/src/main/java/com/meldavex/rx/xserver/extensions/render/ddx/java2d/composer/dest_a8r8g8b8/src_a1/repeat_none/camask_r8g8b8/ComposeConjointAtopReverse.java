/*
 * Composites a one-bit-per-pixel source onto a packed 32-bit ARGB destination through a per-pixel
 * red, green and blue mask. It computes fa as 255 minus a quotient and clamps fb to 255. compose
 * finds the three raw int arrays, moves a negative source offset into the destination offset, and
 * walks the destination clip boxes trimmed to the source extent. The resulting alpha is 255 where
 * the source bit is set and 0 where it is clear. Each color channel is scaled by its clamped fb
 * and written back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();


        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();


        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();


        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Shifting by 5 converts the ints-per-row stride to bits per row, so srcix indexes single
        // one-bit pixels.
        int srcStride = srcBuffer.getStorageStride() << 5;


        // The cast requires an int-backed mask, with red in bits 16-23, green in 8-15 and blue in
        // 0-7; the width is the row stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // For example, srcX = -2, dstX = 5 becomes srcX = 0, dstX = 7, and since maskix is
        // measured from dstX, the mask origin shifts as well.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }


        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);


        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;


        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();


            // Since srcX + toDestX equals dstX, these clamps keep dx1 at or right of dstX and dy1
            // at or below dstY, so the mask offsets are never negative. A box outside the source
            // leaves dx2 <= dx1 or dy2 <= dy1 and is skipped.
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

            for (int y = dy1; y < dy2; ++y) {

                // srcix counts bits in the source, dstix counts ints in the destination, and
                // maskix counts from the mask origin at (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {

                    // source is 1 bit per pixel, 32 pixels per int, most significant bit first
                    int s = srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f)) & 0x1;
                    int d = dstRawStorage[dstix];
                    int ma = maskRawStorage[maskix];

                    int faDivA = (255);
                    int faDivR = (ma >>> 16) & 0xff;
                    int faDivG = (ma >>> 8) & 0xff;
                    int faDivB = (ma) & 0xff;

                    int faA = 255 * ((d >>> 24)) / 255;
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * ((d >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * ((d >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * ((d >>> 24)) / faDivB;

                    // faA is 255 minus the destination alpha, so alpha 200 gives 55. A color
                    // quotient above 255, or a zero mask channel, gives 0.
                    faA = (faA > 255) ? 0 : 255 - faA;
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    int fbDiv = (d >>> 24);
                    // A zero destination alpha yields Integer.MAX_VALUE, which the clamp below
                    // turns into 255. For example, s = 1, alpha 200 and mask green 100 give 25500/200 =
                    // 127; s = 0 gives 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 65025 * s / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma >>> 16) & 0xff) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma >>> 8) & 0xff) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma) & 0xff) / fbDiv;

                    if (fbA > 255)
                        fbA = 255;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // With s = 1 and alpha 200, faA is 55 and fbA is 255, so da = (255*55 +
                    // 200*255 + 127)/255 = 255. With s = 0, the first term is 0 and either fbA or
                    // the alpha is 0, so da is 0.
                    int da = ((s * 255 * faA + (d >>> 24) * fbA) + 127) / 255;

                    if (da > 255)
                        da = 255;

                    // With s = 0 and a nonzero alpha, fb is 0, so the colors are cleared. With s =
                    // 1, each color is scaled by fb/255, rounded to nearest.
                    int dr = (((d >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((d >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = ((d & 0xff) * fbB + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | (dr << 16) | (dg << 8) | db;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
