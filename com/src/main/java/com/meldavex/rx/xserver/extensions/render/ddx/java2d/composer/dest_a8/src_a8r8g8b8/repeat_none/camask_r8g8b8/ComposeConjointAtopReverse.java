package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Composes the alpha of an a8r8g8b8 source onto an a8 destination surface
 * and stores the result in the dstRawStorage array. The mask pixels are read
 * but not applied.
 */
public class ComposeConjointAtopReverse implements IComposer {
    /**
     * The mask image is fixed at construction. Its pixels are addressed relative to the
     * destination origin of each compose call.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Writes one alpha byte per destination pixel inside the clip boxes, limited to the area the
     * shifted source covers. The source term is weighted by x1, and the destination term by x2.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
		        Region dstClipOnSurface, final int srcX, final int srcY,
			final int dstX, final int dstY) {
        final IDDXDrawable dstSurface = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcSurface = srcPicture.getDrawable().getDDXDrawable();

        // Get raw storage for destination surface
        final ISurfaceBuffer dstBuffer = dstSurface.getBuffer();
        // The destination must be backed by a byte array and the source by an int array of packed
        // ARGB. Any other backing makes these casts throw ClassCastException.
        final byte[] dstRawStorage     = (byte[]) dstBuffer.getRawStorage();
        final int dstStride            = dstBuffer.getStorageStride();
 
        // Get raw storage for source surface
        final ISurfaceBuffer srcBuffer = srcSurface.getBuffer();
        final int[] srcRawStorage     = (int[]) srcBuffer.getRawStorage();
        final int srcStride            = srcBuffer.getStorageStride();
 
        // Get raw storage for mask surface
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Using the width as the stride holds only for an int-packed image with no row padding.
        final int maskStride = maskImage.getWidth();

        // A null clip stands for the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // a negative source origin is clamped to 0 and the destination shifted by the same amount
        final int realSrcX;
        final int realDstX;
        if (srcX < 0) {
            // Example: srcX -3 and dstX 10 give realSrcX 0 and realDstX 13.
            realDstX = dstX - srcX;
            realSrcX = 0;
        } else {
            realDstX = dstX;
            realSrcX = srcX;
        }

        final int realSrcY;
        final int realDstY;
        if (srcY < 0) {
            realDstY = dstY - srcY;
            realSrcY = 0;
        } else {
            realDstY = dstY;
            realSrcY = srcY;
        }

        final Point srcSurfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int max_X = srcPicture.getDrawable().getWidth() + srcSurfaceTranslation.x;
        final int max_Y = srcPicture.getDrawable().getHeight() + srcSurfaceTranslation.y;

        // A destination coordinate equals the source coordinate plus this offset. Example: srcX 5
        // and dstX 20 give 15.
        final int surface_Trans_X = realDstX - realSrcX;
        final int surface_Trans_Y = realDstY - realSrcY;
        for (Box clipRegion : dstClipOnSurface) {
           int left   = clipRegion.getX1();
           int top    = clipRegion.getY1();
           int right  = clipRegion.getX2();
           int bottom = clipRegion.getY2();

           // Each box is trimmed to the shifted source area. A box wholly outside it ends empty
           // and writes nothing.
           if (left  < realSrcX + surface_Trans_X)  { left   = realSrcX + surface_Trans_X; }
           if (top   < realSrcY + surface_Trans_Y)  { top    = realSrcY + surface_Trans_Y; }
           if (right > max_X + surface_Trans_X) { right  = max_X + surface_Trans_X; }
           if (bottom > max_Y + surface_Trans_Y) { bottom = max_Y + surface_Trans_Y; }
 
           for (int y = top; y < bottom; ++y) {
              int srcIndex = ((y - surface_Trans_Y) * srcStride) + (left - surface_Trans_X);
              int dstIndex = (y * dstStride) + left;
              int maskIndex = ((y - realDstY) * maskStride) + (left - realDstX);
              for (int x = left; x < right; ++x) {
                 final int srcPixel  = srcRawStorage[srcIndex];
                 final byte dstPixel = dstRawStorage[dstIndex];
                 final int maskPixel = maskRawStorage[maskIndex];

                 // get src alpha
                 final int srcAlphaBeforeMask = (srcPixel >>> 24);

                 // get dst alpha
                 final int dstAlphaBeforeMask = (dstPixel & 0xff);

                 // apply src alpha
                 int x1 = srcAlphaBeforeMask == 0 ? Integer.MAX_VALUE : 255 * dstAlphaBeforeMask / srcAlphaBeforeMask;

                 // x1 is 255 * da / sa (MAX_VALUE for a zero source alpha); above 255 it becomes 0,
                 // otherwise 255 minus it.
                 if (x1 > 255) {
                    x1 = 0;
                 } else {
                    x1 = 255 - x1;
                 }
                 final int newSrcAlpha                = srcAlphaBeforeMask * x1 + 127;
                 
                 // apply dst alpha
                 int x2 = 0xFF;
                 // A zero destination alpha would divide by zero. MAX_VALUE is clamped to 255
                 // below, and the product is 0 either way.
                 if (dstAlphaBeforeMask == 0) {
                    x2 = Integer.MAX_VALUE;
                 } else {
                    x2 = (srcAlphaBeforeMask * 255) / dstAlphaBeforeMask;
                 }

                 // x2 is min(255, 255 * sa / da): source 128 over destination 64 gives 510, so x2
                 // is 255 and the destination term is alpha * 255.
                 if (x2 > 255) { x2 = 255; }
                 final int newDstAlpha                = (dstAlphaBeforeMask * x2);
                 // Adding 127 rounds to the nearest value. Example: source 128 and destination 64
                 // give (16384 + 127 + 16320) / 255 = 128.
                 int alpha                             = (newSrcAlpha + newDstAlpha) / 0xFF;

                 if (alpha > 255) {
                    alpha = 255;
                 }

                 // The cast keeps the low eight bits, and the read above recovers 0..255 with &
                 // 0xff.
                 dstRawStorage[dstIndex] = (byte)alpha;

                 ++srcIndex;
                 ++dstIndex;
                 ++maskIndex;
              }
           }
        }
    }
}
