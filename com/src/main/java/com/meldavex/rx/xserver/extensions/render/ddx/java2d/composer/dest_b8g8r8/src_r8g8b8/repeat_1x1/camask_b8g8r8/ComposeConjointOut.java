/*
 * Writes the source colour, scaled per channel by a factor taken from a mask image, into each
 * destination pixel inside the clip. The mask's top-left corner sits at (dstX, dstY) on the
 * destination surface. The mask image given at construction is the only state. Each compose call
 * walks the clip box by box and row by row, and overwrites destination ints without reading them.
 * For every mask byte from 0 to 255 the source factor works out to 0, so each pixel in the clip is
 * written as 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOut implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces must store pixels as an int array, or this cast throws ClassCastException;
        // the stride counts ints per row.
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The source is a 1x1 repeating picture, so its single pixel is used everywhere.
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        int srcPixel = srcRawStorage[0];

        // getData returns a copy of the mask raster, which is only read here; its rows are stepped
        // by the image width.
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable, so its extents become a single region to walk.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstIndex = y * dstStride + dx1;
                // The mask's origin is at (dstX, dstY) on the destination, so each clip box must
                // lie inside that rectangle; a box above or to the left of it gives negative or
                // shifted indices.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {

                    int maskPixel = maskRawStorage[maskIndex];
                    int faDivR = maskPixel & 0xFF;
                    int faDivG = (maskPixel >>> 8) & 0xFF;
                    int faDivB = (maskPixel >>> 16) & 0xFF;

                    // Case by case the factor ends at 0: mask 0 gives MAX_VALUE, and mask 1 to 254
                    // gives at least 65025 / 254 = 256, both above 255; mask 255 gives 255, and
                    // 255 - 255 = 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * 255) / faDivB;
                    faR = faR > 255 ? 0 : (255 - faR);
                    faG = faG > 255 ? 0 : (255 - faG);
                    faB = faB > 255 ? 0 : (255 - faB);

                    // With a factor of 0 each channel is (0 + 127) / 255 = 0; the source's bits 16
                    // to 23 go to the low byte of the result.
                    int dr = ((((srcPixel >>> 16) & 0xFF) * faR) + 127) / 255;
                    int dg = ((((srcPixel >>> 8) & 0xFF) * faG) + 127) / 255;
                    int db = (((srcPixel & 0xFF) * faB) + 127) / 255;

                    // The top byte is written as zero, so whatever the destination held there is
                    // cleared.
                    dstRawStorage[dstIndex] = (db << 16) | (dg << 8) | (dr);
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
