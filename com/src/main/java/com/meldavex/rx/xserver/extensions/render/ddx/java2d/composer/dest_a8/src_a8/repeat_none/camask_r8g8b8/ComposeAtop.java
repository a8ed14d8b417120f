/*
 * Composites an A8 source onto an A8 destination with the Atop blend, overwriting destination
 * bytes in place. compose reads the raw byte arrays and strides of both surfaces and the mask's
 * int array. It treats a null clip as the whole destination drawable and shifts negative source
 * origins onto the destination, then trims each clip box to the source's translated bounds.
 * Source, destination and mask indices advance together along each row, so every buffer must be
 * row-major with its reported stride.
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

/**
 * Writes an A8 destination from an A8 source, one byte per pixel, with the Atop operator, which
 * leaves the destination alpha as it was.
 */
public class ComposeAtop implements IComposer {
    /**
     * Mask image fixed at construction. compose casts its raster's data buffer to DataBufferInt,
     * so an image backed by another buffer type throws ClassCastException, and its width is taken
     * as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast expects one byte per pixel; a surface stored in another array type throws
        // ClassCastException here.
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is moved to 0 and the destination origin shifts by the same
        // amount, so srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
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

            // Each box is cut to the source rectangle mapped into destination space; a box left
            // with dx1 >= dx2 or dy1 >= dy2 makes the loops below run zero times.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y =dy1; y < dy2; y++) {
                // The source index steps back by the offset: with toDest (3,1), y 2, dx1 5 and
                // srcStride 16 it is 1*16 + 2 = 18. The mask index is taken relative to dstX and
                // dstY instead.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    int faDivA = 255;

                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // With faDivA fixed at 255, fa is just the destination alpha.
                    int fa = 255 * (dv & 0xFF)/faDivA;
                    int fbA = 255 - (sv & 0xFF);
                    // With fbA at 255 minus src the result is src times dst plus dst times fbA,
                    // over 255, and the +127 rounds to nearest. For example, sv 255 and dv 128
                    // give 32767/255 = 128.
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
