package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Component-alpha compositor for a b8g8r8 destination. Each destination channel is scaled by the
 * source bit times the matching mask channel, and only the source bits are read.
 */
public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits: the stride in ints times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;
        // The mask is read as one a8r8g8b8 int per pixel, and each row is taken to be exactly
        // getWidth() ints long.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount, so source and
        // destination stay aligned from source pixel 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        int srcY2 = translation.y + srcPicture.getDrawable().getHeight();
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Since srcX + toDestX equals dstX, no box starts left of or above the mask origin,
            // and mask offsets stay non-negative. A box that clamps to empty is skipped by the
            // loops.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y=dy1; y<dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1 - dstX);
                for (int x=dx1; x<dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // Destination factor per channel is the source bit times the mask component.
                    int fbR, fbG, fbB;
                    fbR = sv * ((mv >>> 16) & 0xff);
                    fbG = sv * ((mv >>> 8) & 0xff);
                    fbB = sv * ((mv) & 0xff);

                    // Destination red is the low byte, while mask red is bits 16-23. A mask value
                    // of 0 or a clear source bit clears the channel, and 255 under a set bit keeps
                    // it unchanged: (c * 255 + 127) / 255 = c.
                    int dr = (((dv     ) & 0xff) * fbR + 0x7f) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 0x7f) / 255;
                    int db = (((dv >>>16) & 0xff) * fbB + 0x7f) / 255;

                    // The top byte of the destination pixel is always written as zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
