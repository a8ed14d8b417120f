package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Scales the destination by the inverse of the mask times the source alpha, channel by channel.
 * Only the source alpha is read.
 */
public class ComposeOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be int-backed with rows packed at its width. Its origin sits at (dstX,
        // dstY), so every clip box must lie inside it.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The source alpha scales each mask channel in Fb (alpha_s = Sa * M).
        int sa = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                for (int x=dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // A mask of 255 under an opaque source clears the channel and a mask of 0
                    // leaves it as it was.
                    int fbR = (255 - ((sa * ((mv >>> 16) & 0xff) + 127) / 255));
                    int fbG = (255 - ((sa * ((mv >>> 8) & 0xff) + 127) / 255));
                    int fbB = (255 - ((sa * ((mv) & 0xff) + 127) / 255));

                    // Adding 127 rounds to nearest: destination 200 with mask 64 and an opaque
                    // source gives factor 191 and (38200 + 127) / 255 = 150.
                    int dr = ((((dv) & 0xff) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                    int db = ((((dv >>> 16) & 0xff) * fbB) + 127) / 255;

                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);
                }
            }
        }
    }
}
