/*
 * Rewrites each destination pixel inside the trimmed clip with its own red, green and blue bytes,
 * so those channels keep their values and bits 24..31 become zero; source bits are not read.
 * compose fetches the destination array and mask, makes the source origin non-negative and trims
 * every clip box to the translated source extent. It then scans the result row by row, with
 * destination and mask indices stepping together. Pixels outside the trimmed boxes are not
 * written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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
 * Composes a conjoint_over_reverse mode on the dest_b8g8r8, src_a1, repeat_none, camask_r8g8b8 picture types to the surface
 *
 */
public class ComposeConjointOverReverse implements IComposer {

    /**
     * Per-component mask, one int per pixel, with its width as row stride; its pixel (0, 0) lines
     * up with destination point (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse( BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is used.
        if( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Both origins shift together, so dstX - srcX is unchanged; srcX -4 with dstX 6 becomes 0
        // and 10, offset 10 either way.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY= 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Cut each box to the destination pixels over the source; a box outside leaves dx1 >=
            // dx2 or dy1 >= dy2, and nothing is written.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index is taken from (dstX, dstY); row y 7 with dstY 5, stride 20 and
                // dx1 - dstX of 3 starts at 2 * 20 + 3 = 43.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv) & 0xFF;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    int dr = (dv & 0xFF);
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = ((dv >>> 16) & 0xFF);
                    // Red returns to bits 0..7, green to 8..15 and blue to 16..23.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
