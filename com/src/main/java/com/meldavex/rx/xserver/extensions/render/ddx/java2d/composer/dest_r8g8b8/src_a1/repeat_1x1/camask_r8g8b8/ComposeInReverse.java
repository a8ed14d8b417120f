package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * Scales each destination channel by the source bit times the matching mask channel and writes the
 * result straight back into the surface's int storage.
 */
public class ComposeInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be int-backed with no row padding. Its origin sits at destination (dstX,
        // dstY), so every clip box must fall inside it.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // system is all about dst
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
        // channel's source alpha is sv times its mask channel.
        final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Fa: 0, 1
            // Fb: As, 0

            for (int y = dy1; y < dy2; y++) {
                // Example: stride 1024, y 3 and dx1 10 give index 3082.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = sv * maskRawStorage[maskix];

                    // Fa: 0,  1
                    // Fb: As, 0
                    int fbR = (mv >>> 16) & 0xff;
                    int fbG = (mv >>> 8) & 0xff;
                    int fbB = (mv) & 0xff;

                    // Adding 127 rounds to nearest. 200 with factor 128 gives 100, and 255 with
                    // 255 stays 255.
                    int dr = (((((dv >>> 16) & 0xff) * fbR) + 127) / 255);
                    int dg = (((((dv >>> 8) & 0xff) * fbG) + 127) / 255);
                    int db = (((((dv) & 0xff) * fbB) + 127) / 255);

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;

                }
            }
        }
    }
}
