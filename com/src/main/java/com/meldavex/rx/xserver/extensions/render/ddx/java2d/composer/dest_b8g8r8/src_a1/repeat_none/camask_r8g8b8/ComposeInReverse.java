package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Multiplies each destination channel by the source bit times the matching mask channel, over
     * 255. The mask's bits 16 to 23 apply to the destination's low byte, and the mask's low byte
     * applies to bits 16 to 23. Bits 24 to 31 come out 0.
     */
    @Override
    public void compose(
                         Picture srcPicture, Picture dstPicture,
                         Region dstClipOnSurface,   int srcX, int srcY,
                         int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits: the stride in ints times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;

        // The mask must be backed by ints, or this cast throws. Its stride is its width.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip is treated as the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Move a negative source origin to 0 and shift the destination origin by the same amount,
        // so the pixel pairing holds.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip the box to the source rectangle in destination space. Empty boxes skip the
            // loops.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;

                // The mask is aligned to the adjusted dstX/dstY and must cover all of the clamped
                // area.
                int maskix = ((y - dstY) * maskStride) +  (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++dstix, ++maskix) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

//                    d.R = d.R * As

                    int fbR   =   ((sv*((mv >>> 16) & 0xff)) );
                    // fb is the source bit times the mask channel, in 0..255. Under a set bit, mask
                    // 255 keeps the destination channel, because adding 127 then dividing by 255
                    // rounds back to it, and mask 0 or a clear bit clears it. Red 200 with mask 128
                    // gives (25600 + 127) / 255 = 100.
                    int fbG   =   ((sv*((mv >>> 8) & 0xff)) );
                    int fbB   =   ((sv*((mv) & 0xff)) );


//                     dst.R = dst.R * B
                    int dr = ((((dv & 0xff) * fbR) +127) / 255);    //Normalize by DIV_255
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                    int db = ((((dv >>> 16) & 0xff) * fbB) + 127) / 255;


                    dstRawStorage[dstix] = (((db & 0xff) << 16) & 0xFF0000) | (((dg & 0xff) << 8) & 0xFF00) | ((dr) & 0xff);
                }
            }
        }
    }
}
