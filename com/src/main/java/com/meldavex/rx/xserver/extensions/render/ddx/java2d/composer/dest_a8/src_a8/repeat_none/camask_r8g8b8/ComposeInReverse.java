/*
 * Scales each 8-bit destination alpha by the matching 8-bit source alpha in place, so the
 * destination keeps only what the source covers. Compose fetches both byte buffers and the held
 * mask's int pixels, replaces a null clip with the destination extents and aligns a negative
 * source origin. It then walks every clip box cut to the offset source area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_r8g8b8;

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
 * Reads the source and the destination and writes the destination; the source picture also bounds
 * the area written.
 */
public class ComposeInReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable()
                .getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Source storage is cast to byte[], so the source picture must use one byte per pixel just
        // like the destination.
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        int []maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask stride is the image width, so mask rows are read without padding.
        final int maskStride = maskImage.getWidth();

        int x = srcX;
        int y = srcY;
        int dx1, dy1, dx2, dy2;

        // do the src/dst translation:
        if (dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative srcX moves to 0 while dstX grows by the same amount: srcX -4 with dstX 6
        // gives x 0 and dstX 10, and pixels left of the source start are skipped.
        if (x < 0) {
            dstX -= x;
            x = 0;
        }
        if (y < 0) {
            dstY -= y;
            y = 0;
        }
        
        // do the mask/src/dst translation
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX or toDestY to a source coordinate gives its destination coordinate;
        // subtracting it, as in the row index below, goes back.
        final int toDestX = dstX - x;
        final int toDestY = dstY - y;
        
        for (Box box : dstClipOnSurface)
        {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            
            // constrain rectangle to source bounds:
            if (dx1 < x + toDestX) 
            {
                dx1 = x + toDestX;
            }
            
            if (dy1 < y + toDestY) 
            {
                dy1 = y + toDestY;
            }
            
            // Boxes are cut to the source's far edges in destination space; after clamping, an
            // empty or inverted box leaves the pixel loops with nothing to run.
            if (dx2 > srcX2 + toDestX) 
            {
                dx2 = srcX2 + toDestX;
            }
            
            if (dy2 > srcY2 + toDestY) 
            {
                dy2 = srcY2 + toDestY;
            }
            
            for (int py = dy1; py < dy2; py++)
            {
                int srcix = (py - toDestY) * srcStride + dx1 - toDestX;
                int dstix = py * dstStride + dx1;
                // The mask index is measured from the adjusted dstX and dstY, so mask pixel (0,0)
                // lines up with destination (dstX, dstY).
                int maskix = (py-dstY) * maskStride + dx1 - dstX;
                
                for (int px = dx1; px < dx2; px++, srcix++, dstix++, maskix++) 
                {
                    int sv = srcRawStorage[srcix] & 0xff;
                    int dv = dstRawStorage[dstix] & 0xff;
                    int mv = maskRawStorage[maskix];  
                    
                    // Since sv is 0..255, daA never exceeds dv, so the byte cast needs no cap.
                    int fbA;
                    
                    // Alpha of FB is the alpha of A.
                    fbA = sv;
                    
                    // Composite using B
                    int daA = ((dv * fbA + (255/2)) / 255);

                    // dv 90 under sv 255 gives 23077 / 255 = 90; under sv 0 the sum is 127 and
                    // 127 / 255 = 0.
                    dstRawStorage[dstix] = (byte)daA;
                }
            }
        }
    }
}
