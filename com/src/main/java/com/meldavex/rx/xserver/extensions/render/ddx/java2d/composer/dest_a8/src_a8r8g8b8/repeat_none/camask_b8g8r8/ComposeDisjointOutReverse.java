/*
 * Composes an ARGB source onto an 8-bit alpha destination in place, scaling each covered
 * destination alpha by a factor that falls as the source alpha rises. compose takes the raw arrays
 * of both buffers and the mask, uses the destination drawable's extents when no clip is given, and
 * shifts a negative source origin onto the destination offset. It then narrows each clip box to
 * the source extents and walks it row by row with the three indices in step.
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
 * Implements the algorithm used for PictOpDisjointOutReverse
   Fa = 0
   Fb = min (1, (1 - As) / Ab)
 */
public class ComposeDisjointOutReverse implements IComposer {
   /**
    * Mask given at construction; compose reads its int pixel array and uses its width as the mask
    * row stride.
    */
   private final BufferedImage maskImage;

   public ComposeDisjointOutReverse(final BufferedImage maskImage) {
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
        // same amount; srcX = -3 with dstX = 10 becomes srcX = 0 and dstX = 13, keeping the pixel
        // pairing.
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

        // Offset from source to destination coordinates, used for the clip limits and for the
        // source index.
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
                // Row start indices: the destination in surface coordinates, the mask relative to
                // (dstX, dstY), and the source with the offset taken back off.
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
                        // A destination alpha of zero gives a sentinel that this clamp caps at
                        // 255, like any quotient above it. A full source gives fbA0 = 0, so fbA = 0.
                        if (fbDiv == 0) fbA0 = 0x7fffffff;
                        else fbA0 = (0xff - (srcRawStorage[srcix]>>>24)) * 0xff / fbDiv;
                        // For example, d = 128 and source alpha 192 give fbA0 = 63 * 255 / 128 =
                        // 125, which is below the cap, so fbA = 125.
                        fbA = fbA0 > 0xff ? 0xff : fbA0;
                    }

                    final int mA;

                    // Rounded d * fbA / 255. The example gives (127 + 16000) / 255 = 63, and d = 0
                    // gives 0 whatever fbA is.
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
