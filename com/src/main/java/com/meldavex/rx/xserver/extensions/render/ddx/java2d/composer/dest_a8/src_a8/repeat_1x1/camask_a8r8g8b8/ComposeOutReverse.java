/*
 * Updates an 8-bit alpha destination in place, each byte from its own old value, one source alpha
 * byte shared by all pixels and the alpha of the matching mask pixel. compose visits every box of
 * the clip, or the drawable's full extents when the clip is null, and lines each destination row
 * up with a mask row offset by dstX and dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Multiplies each destination alpha by one minus the single source alpha times the mask alpha.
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
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // The single source byte is the constant source alpha for all pixels; srcX and srcY are
        // not read.
        byte sv = srcRawStorage[0];

        // The cast requires an int-backed mask with one packed pixel per int, and the stride
        // assumes rows exactly as long as the image width.
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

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
                // Every clip box must fall within the mask placed at (dstX, dstY), or this index
                // leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];
                    // Only the top byte of this mask pixel, its alpha, is used; the colour
                    // channels are ignored.
                    int mv = maskRawStorage[maskix];
                    // A source and mask alpha of 255 clear the destination, and a source or mask
                    // alpha of 0 leaves it unchanged.
                    int fbA = 255 - ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                    // For example, da=200, sv=255 and ma=55 give a factor of 200 and a result of
                    // (200*200+127)/255 = 157.
                    int da = ((dv & 0xff) * fbA + 127) / 255;
                    // The factor is at most 255, so the new value never exceeds the old one and
                    // fits the byte.
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
