/*
 * Applies the Atop operator to an 8-bit alpha destination from a source with no alpha channel,
 * writing one byte per pixel back into the destination surface's storage. compose fetches the
 * destination byte array and the mask's int array, replaces a null clip with the whole drawable,
 * and moves negative source offsets onto the destination. It then clamps each clip box to the area
 * the source covers on the destination and walks that area row by row with running indexes. With
 * the source alpha fixed at 0xff and the second factor at zero, each byte written equals the byte
 * read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * Atop onto an A8 destination from an R8G8B8 source with a component-alpha
 * R8G8B8 mask, without repeat.
 */
public class ComposeAtop implements IComposer
{
    /**
     * Mask image kept by reference across compose calls; its width serves as the mask row stride
     * in ints.
     */
    private final BufferedImage maskImage;
    public ComposeAtop(
            final BufferedImage maskImage
    )
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture, 
            final Picture dstPicture, 
            Region dstClipOnSurface, 
            int srcX, 
            int srcY, 
            int dstX, 
            int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be backed by a byte array with one byte per pixel and a stride
        // counted in array elements; other storage fails this cast.
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // The mask raster must be backed by a DataBufferInt, or this cast throws before any pixel
        // is written.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        if ( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin is shifted onto the destination so the two stay aligned: srcX
        // -3 with dstX 10 becomes srcX 0 and dstX 13.
        if ( srcX < 0 )
        {
            dstX -= srcX;
            srcX  = 0;
        }
        if ( srcY < 0 )
        {
            dstY -= srcY;
            srcY  = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive right and bottom source edges: the drawable size plus the picture's surface
        // translation.
        final int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
            
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;
        
        for ( final Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Clamp the box to the source's span in destination space; with srcX 0, dstX 13, width
            // 50 and no translation, x is kept within 13 to 63. A box clamped to nothing runs no
            // iterations.
            if ( dx1 < srcX+toDestX  )
                dx1 = srcX+toDestX;
            
            if ( dy1 < srcY+toDestY  )
                dy1 = srcY+toDestY;
            
            if ( dx2 > srcX2+toDestX  )
                dx2 = srcX2+toDestX;
            
            if ( dy2 > srcY2+toDestY  )
                dy2 = srcY2+toDestY;
            
            
            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // The mask index counts from the adjusted dstX and dstY, so mask pixel (0,0) lines
                // up with that destination point.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                final int m_srcA = 0xff; // The R8G8B8 source has no alpha channel, so it is opaque

                for (int x = dx1; x < dx2; x++)
                {
                    final int da;
                    
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // Functions for Destination
                    final int fa = dv & 0xff;
                    final int fbA = 0;
                    {
                        // Rounded division by 255: (dv*255 + 127)/255 is exactly dv, since 127 is
                        // below 255; dv 200 gives 51127/255 = 200.
                        da = (fa*m_srcA + (dv&0xff)*fbA + 0x7f)/0xff;
                    }
                    
                    {
                        // - Result value is saturated above 255
                        
                        final int da_temp = da > 255 ? 255 : da;
                        dstRawStorage[dstix] = (byte) da_temp;
                    }
            
                    // Next pixel
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
