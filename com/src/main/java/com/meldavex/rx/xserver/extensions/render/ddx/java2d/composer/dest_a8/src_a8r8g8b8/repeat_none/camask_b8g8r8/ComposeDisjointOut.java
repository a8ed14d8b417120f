/*
 * Composes an ARGB source onto an 8-bit alpha destination in place. Each covered destination pixel
 * is replaced by the source alpha, scaled by a factor that shrinks as the old destination alpha
 * grows. compose gathers the raw arrays, uses the destination drawable's extents when no clip is
 * given, and moves a negative source origin onto the destination offset. It then narrows every
 * clip box to the source extents and walks each box row by row, stepping the source, destination
 * and mask indices together.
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

/**
 * Implements the algorithm used for PictOpDisjointOut
   Fa = min (1, (1 - Ab) / Aa)
   Fb = 0         
 */
public class ComposeDisjointOut implements IComposer {
   /**
    * Mask given at construction; compose reads its int pixel array and uses its width as the mask
    * row stride.
    */
   private final BufferedImage maskImage;

   public ComposeDisjointOut(final BufferedImage maskImage) {
        this.maskImage = maskImage;
   }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero and the destination origin is shifted by the
        // same amount, which keeps the source-to-destination pairing; srcX = -3 with dstX = 10
        // becomes srcX = 0 and dstX = 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        // Offset from source to destination coordinates; the source bounds plus this offset limit
        // each clip box below.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // clip the box to the source extents
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y) {
                // Row start indices: the source by taking the offset back off, the destination in
                // surface coordinates, and the mask relative to (dstX, dstY).
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = (y) * dstStride + dx1;
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final int faA;

                    {
                        byte dv=dstRawStorage[dstix];
                        int mv=maskRawStorage[maskix];

                        // faA0 is 255 * (255 - d) over the source alpha (a sentinel for a zero
                        // source alpha), and the clamp caps it at 0xff. For example, d = 55 and
                        // As = 255 give 200.
                        int faDiv = 255;

                        // The source alpha is the top byte of the ARGB pixel, taken with an
                        // unsigned shift. 255 * (255 - d) is at most 65025, so the product cannot
                        // overflow.
                        int faA0 = (srcRawStorage[srcix]>>>24) == 0 ? 0x7fffffff : (faDiv * (0xff - (dv & 0xff))) / (srcRawStorage[srcix]>>>24);
                        faA = faA0 > 0xff ? 0xff : faA0;
                    }

                    final int mA;

                    // The old destination alpha enters only through faA. For example, d = 200 and
                    // source alpha 100 give faA = 255 * 55 / 100 = 140 and (127 + 100 * 140) / 255
                    // = 55, while a zero source alpha gives 0.
                    mA=(127+(srcRawStorage[srcix]>>>24)* faA)/255;

                    int ca;
                    ca=mA;
                    dstRawStorage[dstix] = (byte)ca;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
