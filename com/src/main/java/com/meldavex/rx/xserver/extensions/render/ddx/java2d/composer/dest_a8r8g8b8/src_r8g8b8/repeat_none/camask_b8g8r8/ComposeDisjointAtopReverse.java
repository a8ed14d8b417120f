/*
 * Composites an opaque source into an ARGB destination through a per-channel mask, writing results
 * in place into the destination's int array. The constructor stores the mask image, and compose
 * reads it on each call. compose clips each box of the destination clip to the area the source
 * covers, then walks that area row by row with three parallel indices into source, destination and
 * mask storage. Each colour's source factor is the destination's uncovered share divided by the
 * mask channel. The destination keeps a share set by the mask's complement divided by its own
 * alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Mask image; compose casts its data buffer to an int buffer and uses its pixel width as the
     * row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData returns a copy of the raster, so the mask is copied once per call and only read.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) // No clip given: use the whole drawable
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves to zero and the destination origin shifts by the same
        // amount, e.g. srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so index math never reads
        // before the source's first column.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom edges of the source, shifted by the picture's surface translation;
        // boxes are clipped against these.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // A source coordinate x lands at x + toDestX on the destination.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1(); // p1
            int dy1 = box.getY1();
            int dx2 = box.getX2(); // p3
            int dy2 = box.getY2();

            // The box is clipped to the source's footprint on the destination; a box left empty
            // (dx1 >= dx2 or dy1 >= dy2) skips both loops.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // The source index maps the destination point back through toDest, while the mask
                // index is taken relative to dstX and dstY, so the mask's origin sits at the
                // destination origin.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    // Mask red is read from the low byte, green from the next and blue from bits
                    // 16-23, the reverse of the source's layout.
                    int faDivR = (mv) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;

                    int faA = 255 * (255 - (dv >>> 24)) / 255; // Don't divide by
                    // unpremuled alpha
                    // (there was none)
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))
                            / faDivR;
                    // Each colour factor divides the destination's uncovered share by the mask
                    // channel; the caps below hold it at 255, so a zero mask channel gives 255,
                    // and dest alpha 128 with mask red 255 gives 127.
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))
                            / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24))
                            / faDivB;

                    if (faA > 255)
                        faA = 255;
                    if (faR > 255)
                        faR = 255;
                    if (faG > 255)
                        faG = 255;
                    if (faB > 255)
                        faB = 255;

                    // Dest
                    int fbDiv = (dv >>> 24); // No premuled alpha
                    // With dest alpha 0 every fb factor is MAX_VALUE and becomes 0 below;
                    // otherwise fbA becomes 255 and each colour becomes 255 minus 255 times the
                    // mask complement over dest alpha, e.g. mask red 128 at alpha 255 gives 128.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 0 / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * (255 - ((mv) & 0xff))
                            / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : 255
                            * (255 - ((mv >>> 8) & 0xff)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : 255
                            * (255 - ((mv >>> 16) & 0xff)) / fbDiv;

                    fbA = (fbA > 255) ? 0 : 255 - fbA;

                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // Each channel adds source times mask times its factor to destination times
                    // its factor, rounding by adding 127 before dividing by 255; src red 200, dst
                    // red 100, alpha 128 and mask red 255 give (200*127 + 100*255 + 127)/255 =
                    // 200.
                    int da = (255 * faA + (dv >>> 24) * fbA + 127) / 255;
                    // The clamps keep each channel within one byte so it cannot carry into its
                    // neighbour when packed.
                    if (da > 255)
                        da = 255;

                    int dr = ((((sv >>> 16 & 0xff) * (mv & 0xff) + 127) / 255) * faR + (dv >>> 16 & 0xff) * fbR + 127) / 255;
                    if (dr > 255)
                        dr = 255;

                    int dg = ((((sv >>> 8 & 0xff) * (mv >>> 8 & 0xff) + 127) / 255) * faG + (dv >>> 8 & 0xff) * fbG + 127) / 255;
                    if (dg > 255)
                        dg = 255;

                    int db = ((((sv & 0xff) * (mv >>> 16 & 0xff) + 127) / 255) * faB + (dv & 0xff) * fbB + 127) / 255;
                    if (db > 255)
                        db = 255;

                    // The destination pixel is overwritten in place before the next one is read.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) |
                            (db);

                    // All three indices advance together; each new row recomputes its starting
                    // index from the strides.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
