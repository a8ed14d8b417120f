/*
 * Composes a masked source into an A8R8G8B8 destination with the conjoint Out operator, on the raw
 * int pixel arrays of both surfaces and the mask. The area is chosen as in the In composer: a
 * missing clip becomes the destination drawable, negative source offsets shift the destination
 * origin, and clip boxes are cut to the source footprint. For each pixel, the same per-channel
 * ratio of destination alpha to source alpha times mask is computed, inverted, and used to weight
 * the masked source. Each pixel in the area is overwritten; the destination's colour bytes are
 * never read, only its alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Works like the conjoint In composer, but each factor is inverted, so source channels, weighted by
 * the mask, survive where source alpha times the mask is large relative to the destination alpha.
 */
public class ComposeConjointOut implements IComposer {
    /**
     * Mask whose red, green and blue bytes weight the matching source channels; the alpha byte
     * goes unused.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are taken to be exactly getWidth() ints long, with no padding between them.
        int maskStride = maskImage.getWidth();


        // With no clip, all of the destination drawable is considered, then cut to where the
        // source lands.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative offsets move the destination origin so that the first source column kept still
        // lands in the right place: srcX -4, dstX 0 becomes srcX 0, dstX 4.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's right and bottom limits come from its drawable size plus its surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDestX and toDestY convert source positions to destination positions and back.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each clip box is narrowed to the source's footprint; a box lying fully outside it
            // leaves an empty range and no row runs.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Dst surface coordinates
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The mask origin is the adjusted dstX and dstY, so mask column 0 sits under
                // destination column dstX.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);


                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // Per-channel factor 1 - min(1, dst alpha / (src alpha * mask component)),
                    // scaled to 0..255
                    int faDivA = 255 * (sv >>> 24);
                    // The alpha divisor uses 255 in place of a mask byte, so the alpha ratio is
                    // 255 * dst alpha / src alpha.
                    int faDivR = (sv >>> 24) * (mv >>> 16 & 0xff);
                    int faDivG = (sv >>> 24) * (mv >>> 8 & 0xff);
                    int faDivB = (sv >>> 24) * (mv & 0xff);
                    int faA = (faDivA == 0 ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivA));
                    // A zero divisor gives MAX_VALUE, which the inversion below maps to factor 0.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivR));
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivG));
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (65025 * (dv >>> 24) / faDivB));

                    // A value of exactly 255 also yields 0. Example: dst alpha 128, src alpha 255
                    // and mask red 200 give 163, inverted to 92.
                    faA = (faA > 255) ? 0 : 255 - faA ;
                    // Zero source alpha gives a zero factor, so alpha and every channel come out
                    // 0; zero destination alpha gives factor 255, so the masked source passes
                    // through unchanged.
                    faR = (faR > 255) ? 0 : 255 - faR ;
                    faG = (faG > 255) ? 0 : 255 - faG ;
                    faB = (faB > 255) ? 0 : 255 - faB ;

                    // Adding 127 rounds to nearest: factor 92 on masked source red 100 gives
                    // (9200+127)/255 = 36.
                    int da = (((sv >>> 24) * faA) + 127) / 255;
                    // The mask weighting is rounded before the factor is applied, so colour is
                    // rounded twice while alpha is rounded once.
                    int dr = ((((((sv >>> 16) & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faR) + 127) / 255;
                    int dg = ((((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG) + 127) / 255;
                    int db = (((((sv & 0xff) * (mv & 0xff) + 127) / 255) * faB) + 127) / 255;

                    // The new pixel fully replaces the old one; only destination alpha had any
                    // effect on it.
                    dstRawStorage[dstix] = da << 24 |
                            dr << 16 |
                            dg << 8 |
                            db;

                    // The three indices move together so that source, destination and mask read
                    // the same column.
                    srcix += 1;
                    dstix += 1;
                    maskix += 1;
                }
            }
        }
    }
}
