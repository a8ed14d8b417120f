/*
 * Blends into a destination of packed RGB ints in place, per channel, using a mask taken from an
 * int-backed BufferedImage and one source value read from element 0 of the source buffer. compose
 * walks each box of the clip region row by row, stepping destination and mask indices together;
 * when the clip is null it uses the drawable's whole extents. Each channel ends as the destination
 * scaled by the matching mask channel, and the alpha byte is written as zero.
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

public class ComposeDisjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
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

        int srcValue = srcRawStorage[0];

        // BufferedImage.getData returns a copy of the raster. The cast needs an int-backed image,
        // and each row is taken to be exactly getWidth ints long.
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
                // The mask's top-left pixel lines up with (dstX, dstY), so every clip box must lie
                // inside the mask placed there. Otherwise the index goes negative, or it runs past
                // the row end and reads the next mask row.
                maskixstart = (y - dstY) * maskStride + (dx1 - dstX);
                for (fbix = fbixstart, maskix = maskixstart, x = dx1; x < dx2; x++, fbix++, maskix++) {
                    int dstValue = dstRawStorage[fbix];
                    int maskValue = maskRawStorage[maskix];

                    int faDivR = (maskValue >>> 16) & 0xff;
                    int faDivG = (maskValue >>> 8) & 0xff;
                    int faDivB = (maskValue) & 0xff;
                    // Zero divided by a non-zero channel is 0, and a zero channel gives MAX_VALUE,
                    // which is clamped to 255 below. So fa is 255 only where the mask channel is
                    // 0, and faDiv times fa is 0 in both cases.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0) / (faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0) / (faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0) / (faDivB);
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int fbDiv = 255;
                    // With fbDiv at 255 this is 255 minus the mask channel, so mask 128 gives 127.
                    int fbR = (fbDiv * (255 - ((maskValue >>> 16) & 0xff))) / 255; // 255 is to change from % num alpha to 0 - 255 num range.
                    int fbG = (fbDiv * (255 - ((maskValue >>> 8) & 0xff))) / 255;
                    int fbB = (fbDiv * (255 - ((maskValue) & 0xff))) / 255;

                    // This turns 255 - m back into m, so fb equals the mask channel. A channel of
                    // 0 clears the channel (the masked source is 0), and 255 keeps only the
                    // destination.
                    fbR = (fbR > 255) ? 0 : (255 - fbR);
                    fbG = (fbG > 255) ? 0 : (255 - fbG);
                    fbB = (fbB > 255) ? 0 : (255 - fbB);

                    // Only the destination term adds anything. Destination 200 under mask 128
                    // gives (0 + 25600 + 127) / 255 = 100, where the +127 rounds to nearest.
                    int dr = (((srcValue >>> 16) & 0xff) * faDivR * faR / 255 + ((dstValue >>> 16) & 0xff) * fbR + 127) / 255;
                    if (dr > 255) dr = 255;
                    int dg = (((srcValue >>> 8) & 0xff) * faDivG * faG / 255 + ((dstValue >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((srcValue) & 0xff) * faDivB * faB / 255 + ((dstValue) & 0xff) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    // Pixels outside the clip are left untouched.
                    dstRawStorage[fbix] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
