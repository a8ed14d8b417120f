/*
 * Walks each box of the destination clip, narrowed to the area the source covers once its surface
 * translation is added, and rewrites every destination int pixel with its red, green and blue
 * bytes repacked and its top byte cleared. The source supplies only these bounds; its pixels are
 * never read. Mask pixels are read in step with the destination, offset by dstX and dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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

public class ComposeSaturate implements IComposer {

    /**
     * The mask is addressed in destination space relative to dstX and dstY, and its width is used
     * as the row stride, so its rows must be packed with no padding.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {
        // prepare mask fields
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // The stride is counted in ints, so row y starts at index y * dstStride.
        int dstStride = surfaceBuffer.getStorageStride();

        // the mask raster must be backed by an int data buffer;
        // otherwise this code will throw a class cast exception
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extents are written.
        if (dstClipOnSurface == null) {
            // provide a default clip extents box
            dstClipOnSurface = RegionFactory.getInstance().
                    createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // adjust srcX and srcY if negative
        if (srcX < 0) {
            // Shifting the destination by the same amount keeps the two aligned: srcX = -3 with
            // dstX = 10 becomes srcX = 0 with dstX = 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // A width of 100 with translation.x of 5 gives srcX2 = 105.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x; // exclusive
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y; // exclusive
        
        // Adding this offset maps a source coordinate into destination space, so srcX + toDestX
        // equals the adjusted dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            // These four steps intersect the box with the source area in destination space; if the
            // intersection is empty, x1 >= x2 or y1 >= y2 and no pixel is visited.
            if (x1 < (srcX + toDestX)) x1 = srcX + toDestX;
            if (y1 < (srcY + toDestY)) y1 = srcY + toDestY;
            if (x2 > (srcX2 + toDestX)) x2 = srcX2 + toDestX;
            if (y2 > (srcY2 + toDestY)) y2 = srcY2 + toDestY;
            
            // loop and write
            int dstix, maskix, y, x, dv, mv;
            int dr, dg, db, faR, faG, faB, faDivR, faDivG, faDivB;
            for (y = y1; y < y2; y++) {
                dstix = y * dstStride + x1;
                // A row at y = dstY + 2 reads mask row 2.
                maskix = ((y - dstY) * maskStride) + (x1 - dstX);
                for (x = x1; x < x2; x++) {
                    dv = dstRawStorage[dstix];

                    mv = maskRawStorage[maskix];
                    faDivR = (mv >>> 16) & 0xFF;
                    faDivG = (mv >>> 8) & 0xFF;
                    faDivB = mv & 0xFF;
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;
                    if (faR > 0xFF) faR = 0xFF;
                    if (faG > 0xFF) faG = 0xFF;
                    if (faB > 0xFF) faB = 0xFF;

                    dr = (dv >>> 16) & 0xFF;
                    dg = (dv >>> 8) & 0xFF;
                    db = dv & 0xFF;

                    // Only the low 24 bits are written back, so 0xFF112233 is stored as
                    // 0x00112233.
                    dstRawStorage[dstix] = db | (dg << 8) | (dr << 16);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
