/*
 * Scales each 24-bit destination pixel inside the clip by the 8-bit source alpha, so full alpha
 * keeps the pixel and zero alpha makes it black. The source offset is made non-negative by
 * shifting any negative part onto the destination. Each clip box is then intersected with the
 * source rectangle placed in destination space. Along each row the method reads one alpha byte and
 * one int pixel, multiplies the red, green and blue bytes by alpha / 255 with rounding, and writes
 * them back with the top byte zero.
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

public class ComposeInReverse implements IComposer
{
    public ComposeInReverse() {}
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) 
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be an int array, one pixel per element, and its stride is counted
        // in elements.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The source must be a byte array holding one alpha value per pixel.
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        //Set the clip box(dstClipOnSurface is in coordinates of the drawable, not picture).
        if(dstClipOnSurface == null) 
        {
            // With no clip, the whole drawable extent is used.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        if(srcX < 0) 
        {
            // srcX -1 with dstX 8 becomes srcX 0 and dstX 9, so source column 0 lines up with
            // destination column 9.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) 
        {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source edges, with the surface translation added.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        // The offset from source to destination coordinates, used for clamping and again to find
        // each row's source index.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        //Now we iterate over the region in drawable coordinates.
        for(Box box : dstClipOnSurface) {
            //These values are in image coordinates.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Restricts the box to the source rectangle, so indices stay inside the source data;
            // an empty result skips the box.
            if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
            
            //Now iterate in image coordinates.
            for(int y = dy1; y < dy2; y++) 
            {
                dstX = dx1;
                // Destination (dx1, y) maps to source (dx1 - toDestX, y - toDestY).
                int srcix = ((y-toDestY)*srcStride) + (dstX-toDestX);
                int dstix = (y*dstStride) + dstX;

                for(int x = dx1; x < dx2; x++) 
                {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int fb,dr,dg,db;
                    
                    //Destination factor is the source alpha.
                    {
                        // Masking with 0xff turns the signed byte into 0..255, so an alpha byte of
                        // -1 reads as 255 and keeps the pixel unchanged.
                        int old = (sv&0xff);
                        fb = old;
                    }
                    
                    //Mask each channel so no bits are set outside the low byte.
                    dr=(((dv&  0x000000ff)*fb)+127)/255;
                    // Alpha 128 on green 200 gives (25600 + 127) / 255 = 100.
                    dg=(((dv>>>8)&0x000000ff)*fb+127)/255;
                    db=(((dv>>>16)&0x000000ff)*fb+127)/255;
                    
                    // Blue goes back to bits 16..23, green to 8..15 and red to 0..7, leaving bits
                    // 24..31 zero.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
                    
                    // The source and destination indices move together, one element per pixel
                    // along the row.
                    srcix+=1;
                    dstix+=1;
                }
            }
        }
    }
}
