/*
 * Scales each destination pixel in place, per channel, by the inverse of the matching mask
 * channel, so a full mask channel clears it and a zero one keeps it; the source picture is never
 * read. compose walks each box of the clip region row by row, with destination and mask indices
 * stepping together and the mask's top-left at (dstX, dstY). When the clip is null it uses the
 * drawable's whole extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData returns a copy of the raster; the cast needs an int-backed image, and each row
        // is taken to be exactly getWidth ints long.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Set region to do damage extents if not given.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Iterate region
        int x, fbixstart, maskixstart, fbix, maskix;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                fbixstart = y * dstStride + dx1;
                // Clip boxes must fit inside the mask placed at (dstX, dstY). A box reaching left
                // of or above it gives a negative index, and one reaching past its right edge
                // reads the next row.
                maskixstart = (y - dstY) * maskStride + (dx1 - dstX);
                for (fbix = fbixstart, maskix = maskixstart, x = dx1; x < dx2; x++, fbix++, maskix++) {
                    int dstValue = dstRawStorage[fbix];
                    int maskValue = maskRawStorage[maskix];

                    int fbDiv = 255;
                    // With fbDiv at 255 this is 255 minus the mask channel, so mask 64 gives 191
                    // and mask 255 gives 0.
                    int fbR = (fbDiv * (255 - ((maskValue >>> 16) & 0xff))) / 255; // 255 is to change from % num alpha to 0 - 255 num range.
                    int fbG = (fbDiv * (255 - ((maskValue >>> 8) & 0xff))) / 255;
                    int fbB = (fbDiv * (255 - ((maskValue) & 0xff))) / 255;

                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Destination 200 with fb 191 gives (38200 + 127) / 255 = 150, where the +127
                    // rounds to nearest.
                    int dr = (((dstValue >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((dstValue >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = (((dstValue) & 0xff) * fbB + 127) / 255;

                    // Alpha is written as zero, and pixels outside the clip keep their value.
                    dstRawStorage[fbix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
