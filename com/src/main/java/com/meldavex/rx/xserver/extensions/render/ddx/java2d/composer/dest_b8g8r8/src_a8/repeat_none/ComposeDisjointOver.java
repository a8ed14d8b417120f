/*
 * Scales every destination pixel inside the clip by the complement of an 8-bit source alpha,
 * leaving a 24-bit result with the top byte zero. The method looks up the raw int destination
 * array and the raw byte source array. It shifts a negative source offset onto the destination,
 * then clips each region box to where the source rectangle falls. For every pixel it computes a
 * factor of 255 minus alpha and multiplies the red, green and blue bytes by factor / 255, rounding
 * to nearest. No source colour is added, so the output depends only on the old destination and the
 * source alpha.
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

public class ComposeDisjointOver implements IComposer
{
    public ComposeDisjointOver() {}
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) 
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be int-per-pixel storage and the source byte-per-pixel storage, or
        // these casts throw ClassCastException.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        //Set the clip box(dstClipOnSurface is in coordinates of the drawable, not picture).
        if(dstClipOnSurface == null) 
        {
            // A null clip means the full drawable extent is composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        if(srcX < 0) 
        {
            // Keeps the source origin at 0 or above; the skipped columns move the destination
            // right by the same amount, so source and destination stay aligned.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) 
        {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Source bounds in destination terms are [srcX, srcX2) shifted by toDestX, and the same
        // holds for y.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        //Now we iterate over the region in drawable coordinates.
        for(Box box : dstClipOnSurface) {
            //These values are in image coordinates.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamping the box to the source extent keeps srcix inside the source array for any
            // box larger than the source.
            if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
            
            //Now iterate in image coordinates.
            for(int y = dy1; y < dy2; y++) 
            {
                dstX = dx1;
                // Row start in the source: destination (x, y) minus the offset gives source (x -
                // toDestX, y - toDestY).
                int srcix = ((y-toDestY)*srcStride) + (dstX-toDestX);
                int dstix = (y*dstStride) + dstX;

                for(int x = dx1; x < dx2; x++) 
                {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int fb,dr,dg,db;
                    
                    //Destination factor from the inverted source alpha.
                    {
                        int old = 255;
                        int disjCoverage = 255 * (255-(sv&0xff));
                        // Alpha 0 gives fb 255 and the pixel is kept; alpha 255 gives fb 0 and the
                        // pixel turns black.
                        int fbnne = disjCoverage / old;
                        fb = fbnne;
                    }
                    if(fb>255) fb=255;
                    
                    //Mask each channel so no bits are set outside the low byte.
                    dr=(((dv&  0x000000ff)*fb)+127)/255;
                    // Green comes from bits 8..15 and blue from bits 16..23; masking after the
                    // shift drops higher bits before the multiply.
                    dg=(((dv>>>8)&0x000000ff)*fb+127)/255;
                    db=(((dv>>>16)&0x000000ff)*fb+127)/255;
                    
                    // Channels go back in the same positions they were read from, with rounding
                    // already applied, so each value is 0..255.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
                    
                    srcix+=1;
                    dstix+=1;
                }
            }
        }
    }
}
