/*
 * Zeroes the destination pixels that fall inside both the clip and the source rectangle. The
 * source picture is used only for its size and surface translation; its buffer is never touched.
 * After a negative source origin is moved onto the destination, each clip box is clamped to the
 * source area as placed on the destination, and every int in the clamped rows is overwritten with
 * 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeInForCA implements IComposer
{
    public ComposeInForCA() {}
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) 
    {
        // Only the destination buffer is needed, since no source pixel values go into the result.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        //Set the clip box(dstClipOnSurface is in coordinates of the drawable, not picture).
        if(dstClipOnSurface == null) 
        {
            // A null clip means the full drawable extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        if(srcX < 0) 
        {
            // Keeps srcX at zero or above by moving the skipped width onto dstX, which keeps the
            // cleared area lined up with the source.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) 
        {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source area's exclusive right and bottom edges, in source coordinates plus the
        // surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        // Adding this offset moves source coordinates into destination coordinates; it is used
        // only for clamping here.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        //Now we iterate over the region in drawable coordinates.
        for(Box box : dstClipOnSurface) {
            //These values are in image coordinates.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamping to the source area means pixels of the clip outside the source rectangle
            // are left untouched.
            if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
            
            //Now iterate in image coordinates.
            for(int y = dy1; y < dy2; y++) 
            {
                dstX = dx1;
                // The row's start index in the int array, using the stride as a count of elements.
                int dstix = (y*dstStride) + dstX;

                for(int x = dx1; x < dx2; x++) 
                {
                    // Clears all 32 bits, top byte included.
                    dstRawStorage[dstix] = 0x00000000;
                    dstix+=1;
                }
            }
        }
    }
}
