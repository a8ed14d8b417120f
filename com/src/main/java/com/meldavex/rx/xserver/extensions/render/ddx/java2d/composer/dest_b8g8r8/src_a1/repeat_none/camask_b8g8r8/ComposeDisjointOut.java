/*
 * Sets to 0 every destination pixel that lies both in the clip region and under the source
 * drawable's rectangle placed at the destination offset. compose gets the raw int arrays of the
 * destination surface and the mask image, and uses the whole drawable when no clip is given. It
 * moves negative source offsets onto the destination, narrows each clip box to the source's
 * footprint, and walks the box row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointOut implements IComposer
{
    /**
     * Mask pixel (0,0) lines up with destination point (dstX, dstY) after compose adjusts the
     * offsets.
     */
    private final BufferedImage maskImage;    
    public ComposeDisjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
   
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();  
        
        int mv = 0;
        
        // The destination holds one int per pixel and a row is dstStride ints, so pixel (x, y) is
        // at y * dstStride + x.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // The cast requires an int-backed mask. BufferedImage.getData returns a copy, so this
        // array shows the mask as it was at call time.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();
        
        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin moves onto the destination. For example, srcX -3 with dstX 10
        // becomes srcX 0 and dstX 13.
        if(srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        
        if(srcY < 0)
        {
            dstY = dstY - srcY;
            srcY = 0;
        }  
        
        /* use translate to handle borders
            X - SrcX, Y - SrcY
            subX - clip on source drawable
            x2 = X + W
        */
        java.awt.Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // srcX + toDestX equals dstX, so the left and top clamps below stop the box at dstX and
        // dstY.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        int dx1, dy1, dx2, dy2;
        for(Box box : dstClipOnSurface)
        {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            // -----------------------
            // Source clipping
            // -----------------------
            if(dx1 < srcX + toDestX) // srcX == X + toDestX
            {
                dx1 = srcX + toDestX;
            }
            if(dy1 < srcY + toDestY)
            {
                dy1 = srcY + toDestY;
            }                
            if(dx2 > srcX2 + toDestX)
            {
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY)
            {
                dy2 = srcY2 + toDestY;
            } 

            // When a box lies wholly outside the source, dy2 <= dy1 or dx2 <= dx1, so these loops
            // run zero times.
            for(int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    mv = maskRawStorage[maskix];

                    // --- Comp ---
                    dstRawStorage[dstix] = 0;                        
                }
            }               
        }
    }
}
