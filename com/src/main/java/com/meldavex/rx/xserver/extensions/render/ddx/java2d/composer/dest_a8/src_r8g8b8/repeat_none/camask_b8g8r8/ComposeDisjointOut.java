/*
 * Writes the disjoint-out result into every destination byte that lies in both the clip and the
 * placed source rectangle. Clip boxes are trimmed to the source bounds moved by (dstX - srcX, dstY
 * - srcY). Each box is scanned by rows, with the destination index y*stride + x and the mask index
 * moving together. Because fb is zero, the new byte is just fa, derived from the old byte d.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
 * Operator PictOpDisjointOut
 *        fa = min((1 - Ad) / As, 1)
 *        fb = 0
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * The mask is an int array with one entry per pixel and the image width as its stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Changes the destination surface buffer in place, one byte per pixel.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // When no clip is given, the whole destination drawable is used.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Shifts a negative source origin to zero and moves dstX/dstY to match. For example, srcY
        // -2 with dstY 5 becomes srcY 0 with dstY 7.
        if (srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Maps source coordinates to destination coordinates.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Cuts each box down to [dstX, srcX2+toDestX) horizontally and the same way
            // vertically. An empty box skips its loops.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    // fa = 255 - d, so d=100 gives 155 and d=0 gives 255. The following line caps
                    // fa at 255.
                    int fa = 255*(255 - (dv & 0xFF)) / 255;
                    if (fa > 255) fa = 255;

                    int da = fa;
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
