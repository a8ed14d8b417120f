package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * For each pixel in the clip, every colour byte of the destination is multiplied by 255 minus the
 * mask byte in the same bit position times the source alpha. The mask is fixed at construction, and
 * mask pixel (0,0) lines up with destination (dstX, dstY).
 */
public class ComposeOver implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires an int-packed mask with one int per pixel. getData returns a copy, so
        // each call reads a fresh snapshot of the mask.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

        // A null clip stands for the drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Mask coordinates are the destination coordinates minus (dstX, dstY). Every clip
                // box must fit both inside the mask placed there and inside the destination
                // storage, or the array access throws.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Output = Destination (1 - Source.alpha)

                    //C = 1 - Source.alpha -> from alpha mask, high 8 bits of each value (since it is a use as mask case)
                    int fbR = 255 - ((sa * (mv & 0xFF) + 127) / 255);
                    // Example: a mask byte of 64 under an opaque source gives a factor of 191, so a
                    // destination byte of 200 becomes (200 * 191 + 127) / 255 = 150.
                    int fbG = 255 - ((sa * ((mv >>> 8) & 0xFF) + 127) / 255);
                    int fbB = 255 - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);

                    // (C = Destination (1 - Source.alpha)) Output = ((Source * C) + (Dest * (1 - C)))
                    // (C = 1 - Source.alpha) Output = ((Source * C) + (Dest * (1 - C))) => Output = Source * C because Source = 0 in mask passthrough case
                    int dr = (((dv & 0xFF) * fbR) + 0x7F) / 255;
                    // Adding 0x7F before dividing by 255 rounds to nearest. A byte of 1 with
                    // factor 128 gives (128 + 127) / 255 = 1, where plain division gives 0. Factor
                    // 255 keeps the byte and factor 0 clears it. The largest sum, 65152, fits
                    // easily in an int.
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;
                    // Red, green and blue sit in bits 0-7, 8-15 and 16-23. The repack leaves bits
                    // 24-31 zero.
                    dstRawStorage[dstix] = (db << 16 ) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
