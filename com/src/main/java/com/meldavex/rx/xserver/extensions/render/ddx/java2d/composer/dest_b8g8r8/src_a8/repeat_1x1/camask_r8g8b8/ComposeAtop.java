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
 * The mask is read in r8g8b8 order against a b8g8r8 destination. Mask bits 16-23 scale destination
 * bits 0-7, and mask bits 0-7 scale destination bits 16-23. Green stays in bits 8-15. The factor
 * is 255 minus the mask byte times the source alpha.
 */
public class ComposeAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires an int-packed mask with one int per pixel.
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
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY). Every clip box must fit
                // inside the mask placed there.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    //Output = Destination (1 - Source.alpha)

                    //C = 1 - Source.alpha -> use alpha value from mask per channel (since it is a use as mask case)
                    int fbR = 255 - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);
                    int fbG = 255 - ((sa * ((mv >>> 8) & 0xFF) + 127) / 255);
                    int fbB = 255 - ((sa * (mv & 0xFF) + 127) / 255);


                    // (C = Destination (1 - Source.alpha)) Output = ((Source * C) + (Dest * (1 - C)))
                    // (C = 1 - Source.alpha) Output = ((Source * C) + (Dest * (1 - C))) => Output = Source * C because Source = 0 in mask passthrough case
                    int dr = (((dv & 0xFF) * fbR) + 0x7F) / 255;
                    // Example: a mask byte of 64 under an opaque source gives factor 191, so 200
                    // becomes (200 * 191 + 127) / 255 = 150.
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 255;
                    dstRawStorage[dstix] = (db << 16 ) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
