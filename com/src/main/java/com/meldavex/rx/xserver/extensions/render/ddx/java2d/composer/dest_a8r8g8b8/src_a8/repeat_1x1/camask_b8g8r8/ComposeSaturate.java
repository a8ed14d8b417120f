/*
 * Adds one a8 source alpha into a 32-bit ARGB destination in place, capped by how much alpha each
 * destination pixel has left. compose reads the single source byte, then walks each clip box row
 * by row, keeping destination and mask indices in step. Per pixel it scales the source alpha by
 * the free alpha over source alpha, clamped to 255. It writes the colour bytes back unchanged, so
 * only the top byte of each word changes.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

// src_format = a8
// dst_format = a8r8g8b8
public class ComposeSaturate implements IComposer {

    /**
     * Int-packed mask image, read through a cast to DataBufferInt, with rows maskStride ints
     * apart.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    // Composites the 1x1 source through the component-alpha mask over every
    // box of the clip region, or the whole drawable when there is no clip.

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte srcRawStorage[] = (byte[])srcBuffer.getRawStorage();
        // A single alpha byte used for every pixel; each use masks it with 0xff, giving 0–255.
        byte sv = srcRawStorage[0];

        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Boxes are inclusive at x1,y1 and exclusive at x2,y2, so an empty box writes nothing.
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask coordinates count from (dstX, dstY): dstX 10, dstY 5, a box at (12,7) and a
                // stride of 20 give index 42.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faA;
                    int faR;
                    int faG;
                    int faB;

                    // The alpha divisor is the source alpha, so faA is the room left in alpha over
                    // the source alpha; a zero source alpha takes the sentinel, clamped to 255.
                    int faDivA = (sv & 0xff);
                    int faDivR = (mv & 0xff);
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faDivB = ((mv >>> 16) & 0xff);

                    // Sv 50 with destination alpha 100 gives 39525/50 = 790, clamped to 255 below,
                    // so the whole source fits.
                    faA = (faDivA == 0) ? 0x7fffffff : (255 * ((255 - (dv >>> 24)))) / faDivA;
                    faR = (faDivR == 0) ? 0x7fffffff : (255 * ((255 - (dv >>> 24)))) / faDivR;
                    faG = (faDivG == 0) ? 0x7fffffff : (255 * ((255 - (dv >>> 24)))) / faDivG;
                    faB = (faDivB == 0) ? 0x7fffffff : (255 * ((255 - (dv >>> 24)))) / faDivB;

                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int da;
                    int dr;
                    int dg;
                    int db;

                    // With sv 100 and destination alpha 200: faA is 140, so (14000 + 51000 +
                    // 127)/255 = 255.
                    da = (((sv & 0xff) * faA) + (255 * (dv >>> 24)) + 127) / 255;
                    // With that clamped factor, (12750+25500+127)/255 = 150, so the two alphas
                    // simply add; sv 0 leaves alpha as it was.
                    if (da > 255) da = 255;
                    // Colour is copied through unchanged, since the a8 source has no colour to
                    // add.
                    dr = ((dv >>> 16) & 0xff);
                    dg = ((dv >>> 8) & 0xff);
                    db = (dv & 0xff);

                    // Every field is at most 255, so the shifts keep them in separate bytes.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    // Destination and mask indices step one pixel together.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
