/*
 * Composites an A8 source onto an A8 destination with the reverse Atop blend, writing destination
 * bytes in place. compose reads both byte buffers and strides and the mask's int array, and treats
 * a null clip as the whole destination drawable. It moves negative source origins onto the
 * destination origin, then clips every destination box to the source's translated bounds. Per
 * pixel, the source is weighted by 255 minus the destination and the destination by the source.
 * The two terms therefore always sum to 255 times the source, and the stored byte equals the
 * source alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_r8g8b8;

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

public class ComposeAtopReverse implements IComposer {
    /**
     * Mask image fixed at construction; its raster must be backed by a DataBufferInt, and its
     * width is the mask stride.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Shifting a negative source origin to 0 moves the destination origin equally, keeping
        // each source pixel paired with the same destination pixel.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's size plus this translation gives its exclusive right and bottom bounds.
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

            // Trims the box to the source area in destination space; an empty result makes the
            // loops skip the box.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y =dy1; y < dy2; y++) {
                // Source and destination indices differ by the toDest offset; the mask index
                // counts from dstX and dstY.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    int faDivA = 255;

                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // fa is 255 minus dv, and fbA is the source alpha sv.
                    int fa = 255 * (255 - (dv & 0xFF))/faDivA;
                    int fbA = sv & 0xFF;
                    // sv 200 and dv 100 give (31000 + 20000 + 127)/255 = 200. Even sv 255 sums
                    // only to 65025, so da stays within a byte.
                    int da = ((sv & 0xFF)*fa + (dv & 0xFF)*fbA + 127)/255;
                    if (da > 255) da = 255;

                    dstRawStorage[dstix] = (byte)da;

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }

}
