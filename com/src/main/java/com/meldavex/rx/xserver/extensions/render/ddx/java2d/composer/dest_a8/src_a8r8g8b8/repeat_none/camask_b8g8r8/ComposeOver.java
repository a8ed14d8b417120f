/*
 * Blends a 32-bit source's alpha over an 8-bit alpha surface. Each covered destination byte
 * becomes the source alpha plus the destination alpha weighted by what the source leaves
 * uncovered, rounded. compose resolves both drawables' buffers and the mask image data, rebases
 * negative source offsets onto the destination, trims each clip box to the source's extent and
 * walks it row by row. Source, destination and mask indices start from the same clipped corner and
 * advance in lock step. Only the destination buffer is written.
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

public class ComposeOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // dst is surface
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Src is surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Mask is an image
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Keeps source indexing at column zero or later by pushing the destination start right
        // instead: srcX=-2, dstX=7 becomes srcX=0, dstX=9.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // srcX2 and srcY2 are exclusive source bounds: the drawable's size plus the surface
        // translation from PictureComposeJ2D.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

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

            // The far edges map the source bound into destination space. A box lying wholly
            // outside the source ends with dx1>=dx2 or dy1>=dy2, and its loops do nothing.
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;


            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    // The byte read is sign-extended to int; the &0xFF below restores the 0..255
                    // range.
                    int dv = dstRawStorage[dstix];
                    int ma = maskRawStorage[maskix];
                    // Worked case: sa=128 and d=100 give fbA=127 and (32640+12700+127)/255 =
                    // 45467/255 = 178.
                    int fbA = 255 - (sv>>>24);

                    // The >>> shift keeps the alpha unsigned. The b8g8r8 mask has no alpha channel,
                    // so its alpha counts as opaque; fbA is the share of the destination alpha that
                    // shows through the source. The cap below keeps the byte cast from wrapping.
                    int da = (255*(sv>>>24)+(dv&0xFF)*fbA+127)/255;
                    if (da > 255) da = 255;
                    dstRawStorage[dstix] = (byte)da;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
