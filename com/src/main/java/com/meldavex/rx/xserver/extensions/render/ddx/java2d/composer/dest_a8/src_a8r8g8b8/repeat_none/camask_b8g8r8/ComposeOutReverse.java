/*
 * Scales each 8-bit alpha byte of a destination surface by 255 minus the alpha of the 32-bit
 * source pixel over it, inside the destination clip region. compose gathers the destination byte
 * buffer, source int buffer and mask int data, and moves negative source offsets onto the
 * destination. It then clips each region box to the source and steps through the box row by row,
 * advancing the source, destination and mask indices together. Only destination bytes change.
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

public class ComposeOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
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
        // The mask row length is taken as the image width, one int per pixel, with no padding
        // between rows.
        int maskStride = maskImage.getWidth();

        // Without a clip, the whole destination drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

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

        // toDestX/toDestY turn source coordinates into destination ones: srcX=5, dstX=20 gives 15,
        // so destination x=30 reads source column 15.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip to source
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;

            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is addressed from the destination origin (dstX,dstY), not the source
                // one; the near-edge clamps above make both offsets non-negative.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int ma = maskRawStorage[maskix];
                    // A transparent source (alpha 0) gives fbA=255 and leaves the byte as it was:
                    // d=200 gives (51000+127)/255 = 200.
                    int fbA = 255 - (srcRawStorage[srcix] >>> 24);

                    // Under an opaque source fbA is 0, and the covered byte becomes (0+127)/255 = 0.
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
