/*
 * compose reads one source value from element 0 of the source buffer and blends it into the
 * destination ints in place, using the int-backed mask image. It walks each box of the clip region
 * row by row, stepping destination and mask indices together, with the mask's top-left at (dstX,
 * dstY). When the clip is null it uses the drawable's whole extents.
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

/**
 * Adds the single source pixel weighted by the mask to the destination scaled by the inverse mask,
 * per channel. Alpha is written as zero.
 */
public class ComposeDisjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination buffer must be backed by an int array, and pixel (x, y) sits at y *
        // dstStride + x.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Only element 0 is read, so every pixel in the clip gets the same source colour.
        int srcValue = srcRawStorage[0];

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
                    // With fbDiv at 255 this is 255 minus the mask channel, so mask 128 gives 127.
                    int fbR = (fbDiv * (255 - ((maskValue >>> 16) & 0xff))) / 255; // 255 is to change from % num alpha to 0 - 255 num range.
                    int fbG = (fbDiv * (255 - ((maskValue >>> 8) & 0xff))) / 255;
                    int fbB = (fbDiv * (255 - ((maskValue) & 0xff))) / 255;

                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // The source term is weighted by the mask, so the sum stays within 255.
                    // Source 200, destination 100 and mask 0 give (0 + 25500 + 127) / 255 =
                    // 100.
                    int dr = (((srcValue >>> 16) & 0xff) * ((maskValue >>> 16) & 0xff) + ((dstValue >>> 16) & 0xff) * fbR + 127) / 255;
                    // Source 200 and destination 100 under mask 128 give (25600 + 12700 + 127) /
                    // 255 = 150 for this channel.
                    if (dr > 255) dr = 255;
                    int dg = (((srcValue >>> 8) & 0xff) * ((maskValue >>> 8) & 0xff) + ((dstValue >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((srcValue) & 0xff) * ((maskValue) & 0xff) + ((dstValue) & 0xff) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    // Pixels outside the clip are left untouched.
                    dstRawStorage[fbix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
