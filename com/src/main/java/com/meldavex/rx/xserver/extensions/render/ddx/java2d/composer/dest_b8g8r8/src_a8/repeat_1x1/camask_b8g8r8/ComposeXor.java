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
 * This uses the same arithmetic as ComposeOver. Each destination colour byte is scaled by 255 minus
 * the mask byte in the same bit position times the source alpha, and mask pixel (0,0) lines up with
 * (dstX, dstY).
 */
public class ComposeXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires an int-packed mask. The index arithmetic assumes rows exactly as wide
        // as the image.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1 ; y < dy2; y++) {
                // The stride counts ints, not bytes, so a row starts at y * stride and the pixel
                // sits at that plus x.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Output = Destination (1 - Source.alpha)

                    //C = 1 - Source.alpha -> from alpha mask, high 8 bits of each value (since it is a use as mask case)
                    int fbR = 255 - ((sa * (mv & 0xFF) + 127) / 255);
                    // A mask byte of 0 gives factor 255 and leaves the channel as is. A mask byte
                    // of 255 under an opaque source gives factor 0 and clears it.
                    int fbG = 255 - ((sa * ((mv >>> 8) & 0xFF) + 127) / 255);
                    int fbB = 255 - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);

                    // (C = Destination (1 - Source.alpha)) Output = ((Source * C) + (Dest * (1 - C)))
                    // (C = 1 - Source.alpha) Output = ((Source * C) + (Dest * (1 - C))) => Output = Source * C because Source = 0 in mask passthrough case
                    int dr = (((dv & 0xFF) * fbR) + 0x7F) / 255;
                    // Example: a destination byte of 255 with factor 255 gives (65025 + 127) / 255
                    // = 255. Factor 0 gives 127 / 255 = 0.
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;
                    // Bits 24-31 of the result are always zero.
                    dstRawStorage[dstix] = (db << 16 ) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
