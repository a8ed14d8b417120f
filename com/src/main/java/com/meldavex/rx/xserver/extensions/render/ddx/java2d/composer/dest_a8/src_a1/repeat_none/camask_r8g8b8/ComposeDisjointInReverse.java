package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_r8g8b8;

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
 * Composes into a destination that stores one alpha byte per pixel, scaling each pixel by an fb
 * taken from its own value and the source bit under it.
 */
public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;
    
    /**
     * The mask must be backed by a DataBufferInt with one int per pixel, or compose fails with a
     * ClassCastException.
     */
    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner;
        ISurfaceBuffer surfaceBuffer;
        byte[] dstRawStorage;
        int dstStride;

        surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        surfaceBuffer = surfaceOwner.getBuffer();
        dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source stride is in 32-bit words; shifting left by 5 gives bits per row, so srcix
        // below is a bit index.
        int srcStride = srcBuffer.getStorageStride() << 5;

        // getData copies the whole mask raster on every call; the copy is only read, never written
        // back.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin moves the destination by the same amount, so srcX=-3, dstX=10
        // becomes srcX=0, dstX=13.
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

        // toDest is the translation from source coordinates into destination
        // coordinates
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip against the region to be copied
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (srcY + y - dstY) * srcStride + (srcX + dx1 - dstX);
                int dstix = y * dstStride + dx1;
                
                // The mask is addressed relative to dstX/dstY, so mask pixel (0,0) lies under the
                // destination origin.
                int maskix = (y - dstY)*maskStride + (dx1-dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {

                    int srcValue = (srcRawStorage[srcix>>5] >>> (31 - (srcix & 31)))& 1;
                    byte dstValue = dstRawStorage[dstix];
                    int maskValue = maskRawStorage[maskix];

                    // Compute fb
                    int fbDivisor = ((dstValue) & 0xFF);
                    // A zero destination would divide by zero; MAX_VALUE stands in, and the next
                    // line turns it into an fbAlpha of 0. A set bit keeps the pixel, a clear bit
                    // gives a quotient above 255 and so clears it.
                    int fbAlpha = fbDivisor == 0 ? Integer.MAX_VALUE : (((255 - srcValue*255) << 8) / fbDivisor);
                    fbAlpha = fbAlpha > 0xFF ? 0 : (0xff - fbAlpha);
                    
                    // Add in the pieces
                    int resultValue = (((dstValue) & 0xFF)*fbAlpha + 0x7F)/0XFF;
                    
                    dstRawStorage[dstix] = (byte) resultValue;
                }
            }
        }
    }

}
