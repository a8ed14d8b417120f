package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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
 * Conjoint in-reverse onto an a8r8g8b8 destination through a per-channel r8g8b8 mask. Only the
 * source bits are read; the source picture also bounds the area written.
 */
public class ComposeConjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();


        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Shifting the stride by 5 turns it into a stride in bits, so srcix counts pixels.
        int srcStride = srcBuffer.getStorageStride() << 5;


        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            // With no clip, the whole destination drawable is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination origin, so the source bounds below stay
        // aligned.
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


            // The clip box is limited to the source extents mapped into destination space.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }

            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }

            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {

                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask coordinates are relative to the adjusted dstX/dstY, with rows maskStride
                // ints apart.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {

                    // source is 1 bit per pixel, 32 pixels per int, most significant bit first
                    int s = srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f)) & 0x1;
                    int d = dstRawStorage[dstix];
                    int ma = maskRawStorage[maskix];

                    int fbDiv = (d >>> 24);
                    // With s = 1, for any nonzero alpha 65025 / alpha is at least 255, and zero alpha gives
                    // Integer.MAX_VALUE. After the clamp, fbA is therefore 255; s = 0 gives 0.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : 65025 * s / fbDiv;
                    // For example, s = 1, alpha 200 and mask red 100 give 25500/200 = 127, scaling red by
                    // 127/255. Mask red 255 gives 325, which clamps to 255 and leaves red
                    // unchanged.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma >>> 16) & 0xff) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma >>> 8) & 0xff) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : 255 * s * ((ma) & 0xff) / fbDiv;

                    if (fbA > 255)
                        fbA = 255;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;


                    // With fbA at 255, (a*255 + 127)/255 returns the original alpha exactly; with 0 it gives 0.
                    int da = (((d >>> 24) * fbA) + 127) / 255;
                    int dr = (((d >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((d >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = ((d & 0xff) * fbB + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | (dr << 16) | (dg << 8) | db;

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
