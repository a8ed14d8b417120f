/*
 * Multiplies each 8-bit alpha byte of a destination surface by the alpha of the 32-bit source
 * pixel that lands on it, within the destination clip region. compose pulls the destination's byte
 * buffer, the source's int buffer and the mask image's int data. It then folds negative source
 * offsets into the destination offset and trims each clip box to the source's extent. Finally it
 * walks each box row by row, keeping three indices in step. Only the destination buffer is
 * written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // dst is surface
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Mask is an image
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask data just above comes from getData(), which copies the whole raster on each
        // call, and the cast needs an int-backed mask; rows are taken as exactly the image width
        // in ints.
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Skipping source columns left of zero shifts the destination start by the same amount:
        // srcX=-3, dstX=10 becomes srcX=0, dstX=13.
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

            // srcX+toDestX equals dstX, so this trim keeps each box at or past the destination
            // origin and inside the source's extent. For example, srcX=5, dstX=20 and a 50-wide
            // source with zero translation give the span [20,65). A box trimmed to nothing runs no
            // iterations.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;

            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int ma = maskRawStorage[maskix];
                    // fbA is the source alpha itself here. With sa=128 and d=200 the byte becomes
                    // (25600+127)/255 = 100, and the largest possible sum, 65152, still divides to
                    // 255.
                    int fbA = srcRawStorage[srcix] >>> 24;

                    // The 0xFF mask undoes byte sign extension. With fbA at 255 (an opaque source) the value is
                    // rewritten unchanged: d=200 gives (51000+127)/255 = 200.
                    int da = ((dv&0xFF)*fbA+127)/255;
                    dstRawStorage[dstix] = (byte) da;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
