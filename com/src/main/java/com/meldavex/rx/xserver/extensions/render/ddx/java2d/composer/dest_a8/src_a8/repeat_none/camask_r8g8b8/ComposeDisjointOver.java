/*
 * Combines an 8-bit source alpha surface with an 8-bit destination alpha surface in place, writing
 * the source alpha plus the destination alpha scaled by a factor that falls as the source alpha
 * rises. For each box of the destination clip, cut to the area the offset source covers, it walks
 * rows and pixels with running indexes into source, destination and mask storage and writes one
 * byte per pixel.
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

public class ComposeDisjointOver implements IComposer {
    /**
     * Mask whose int pixels are fetched on every compose call; an image not backed by ints makes
     * the DataBufferInt cast throw.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable()
                .getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable()
                .getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();

        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        int []maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        int x = srcX;
        int y = srcY;
        int dx1, dy1, dx2, dy2;

        // do the src/dst translation:
        if (dstClipOnSurface==null)
        {
            // A null clip is replaced by the destination drawable's extents, so the whole drawable
            // becomes the candidate area.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source coordinates are clamped to 0 and the same amount is added to the
        // destination origin, so the source-to-destination offset stays fixed.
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
        // toDestX and toDestY are added to a source coordinate to get the destination one; source
        // at 4 drawn at 20 gives 16.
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
            
            // The far edges stop at the source extent in destination space; a box that ends with
            // dx1 >= dx2 or dy1 >= dy2 draws nothing because the loops never start.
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
                // Each row restarts all three indexes at dx1, and each pixel then advances them
                // together by one.
                int srcix = (py - toDestY) * srcStride + dx1 - toDestX;
                int dstix = py * dstStride + dx1;
                int maskix = (py-dstY) * maskStride + dx1 - dstX;
                
                for (int px = dx1; px < dx2; px++, srcix++, dstix++, maskix++) 
                {
                    // Masking with 0xff reads each byte as 0..255 rather than as a signed value.
                    int sv = srcRawStorage[srcix] & 0xff;
                    int dv = dstRawStorage[dstix] & 0xff;

                    int mv = maskRawStorage[maskix];  
                    
                    // The ternary keeps 0 out of the divisor; fbA is 255 when dv is 0, otherwise
                    // (255 - sv) * 255 / dv, capped at 255.
                    int fbA;
                    
                    // Alpha of FB is either 0 or 1 depending on the sign of Alpha of B - 1 or equivalent.
                    fbA = dv == 0 ? Integer.MAX_VALUE : ((255 - sv) * 255 / dv);
                    // sv 0 with dv 100 gives fbA 650, which the clamp lowers to 255; the clamp
                    // also catches the MAX_VALUE chosen for dv 0.
                    if (fbA > 255)
                    {
                        fbA = 255;
                    }

                    // Composite using B
                    int daA = ((sv * 255 + dv * fbA +(255/2)) / 255);

                    // sv 100 with dv 0 gives (25500 + 0 + 127) / 255 = 100; sv 200 with dv 100
                    // gives fbA 140 and (51000 + 14000 + 127) / 255 = 255. The cap keeps the byte
                    // cast lossless.
                    if (daA > 255)
                    {
                        daA = 255;
                    }

                    dstRawStorage[dstix] = (byte)daA;
                }
            }
        }
    }
}
