package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * The destination bytes end up scaled by the mask byte times the source alpha, with channels
 * crossed. The result matches ComposeAtopReverse pixel for pixel.
 */
public class ComposeConjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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
                // Mask coordinates are the destination coordinates minus (dstX, dstY). A box
                // outside the mask placed there makes the read throw.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Output = Destination * mask.alpha

                    //fA = max(1 - (1 – Ad)/Aa, 0)
                    //use alpha value from mask per channel (since it is a use as mask case)
                    // but maintain ratio of RGB to alpha (alpha is used as mask)
                    int faDivR = ((mv >>> 16) & 0xff);
                    int faR = ( faDivR == 0 ? 0x7fff_ffff : (0xFF * 0xFF/* - Ad */) / faDivR );
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faG = ( faDivG == 0 ? 0x7fff_ffff : (0xFF * 0xFF/* - Ad*/) / faDivG );
                    int faDivB = (mv & 0xff);
                    int faB = ( faDivB == 0 ? 0x7fff_ffff : (0xFF * 0xFF/* - Ad*/) / faDivB );
                    faR = ( faR > 255 ? 0 : 255 - faR );
                    faG = ( faG > 255 ? 0 : 255 - faG );
                    faB = ( faB > 255 ? 0 : 255 - faB );

                    //fB = min(Aa/Ad, 1)
                    //use alpha value from mask per channel (since it is a use as mask case)
                    // but maintain ratio of RGB to alpha (alpha is used as mask)
                    int fbDiv = 0xFF;
                    // 0xFF * m / 0xFF is exactly m for m in 0..255, so fb is the mask byte times
                    // the source alpha, and the clamp below never changes it.
                    int fbR = 0xFF * ((sa * ((mv >>> 16) & 0xff) + 127) / 255) / fbDiv;
                    int fbG = 0xFF * ((sa * ((mv >>> 8) & 0xff) + 127) / 255) / fbDiv;
                    int fbB = 0xFF * ((sa * (mv & 0xff) + 127) / 255) / fbDiv;
                    if (fbR > 255) { fbR = 255; };
                    if (fbG > 255) { fbG = 255; };
                    if (fbB > 255) { fbB = 255; };

                    // Output = ((Source * fA) + (Dest * C)) => Output = Dest * C because Source = 0 in mask passthrough case
                    int dr = (((dv & 0xFF) * fbR) + 0x7F) / 255;
                    // Example: a mask byte of 128 under an opaque source with destination byte 255
                    // gives (32640 + 127) / 255 = 128. Mask 0 clears the channel and 255 leaves it.
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;
                    // Red goes back into bits 0-7 and blue into bits 16-23. Bits 24-31 become
                    // zero.
                    dstRawStorage[dstix] = (db << 16 ) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
