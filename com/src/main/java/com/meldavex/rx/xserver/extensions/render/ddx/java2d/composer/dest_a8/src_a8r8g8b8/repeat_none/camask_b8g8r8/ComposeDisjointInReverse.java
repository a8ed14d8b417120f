/*
 * Composes an ARGB source onto an 8-bit alpha destination in place, keeping in each covered
 * destination pixel a share of its own alpha that is set by the source alpha. compose first takes
 * the raw arrays of both drawables' buffers and of the mask image, uses the destination drawable's
 * extents when no clip is given, and moves a negative source origin onto the destination offset.
 * Each clip box is then narrowed to the source extents and walked row by row, with the source,
 * destination and mask indices advancing together.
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
 * Implements the algorithm used for PictOpDisjointInReverse
 */
public class ComposeDisjointInReverse implements IComposer {
   /**
    * Mask given at construction; compose reads its int pixel array and uses its width as the mask
    * row stride.
    */
   private final BufferedImage maskImage;

   public ComposeDisjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
   }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride=maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to zero and the destination origin is shifted by the
        // same amount, so each source pixel stays paired with the same destination pixel; srcX =
        // -3 with dstX = 10 becomes srcX = 0 and dstX = 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's right and bottom bounds are its drawable size plus the surface translation
        // from PictureComposeJ2D.
        Point translation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        // Offset that maps a source coordinate to its destination coordinate; adding it to the
        // source bounds gives the clip limits below.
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
                // Row start indices: the destination is addressed in surface coordinates, the mask
                // relative to (dstX, dstY), and the source by taking the offset back off.
                int dstix = (y) * dstStride + dx1;
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);

                for (int x = dx1; x < dx2; ++x) {
                    final int fbA;

                    {
                        byte dv=dstRawStorage[dstix];
                        int mv=maskRawStorage[maskix];

                        int fbA0;
                        int fbDiv = ((dv&0xff));
                        // A destination alpha of zero gives a sentinel above 0xff, which the clamp
                        // below turns into fbA = 0 like any quotient above 0xff. A full source gives
                        // fbA0 = 0 and so fbA = 255.
                        if (fbDiv == 0) fbA0 = 0x7fffffff;
                        else fbA0 = (0xff - (srcRawStorage[srcix]>>>24)) * 0xff / fbDiv;

                        // fbA is 255 minus the capped quotient; for example, d = 128 and source
                        // alpha 192 give 63 * 255 / 128 = 125, so fbA = 130.
                        fbA = fbA0 > 0xff ? 0x0 : 0xff - fbA0;
                    }

                    final int mA;

                    // Scales d by fbA / 255, with the added 127 rounding to nearest; the example
                    // gives (127 + 128 * 130) / 255 = 65. Both factors are at most 255, so the
                    // result fits in a byte.
                    mA=(127+((dstRawStorage[dstix]&0xff) * fbA))/255;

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
