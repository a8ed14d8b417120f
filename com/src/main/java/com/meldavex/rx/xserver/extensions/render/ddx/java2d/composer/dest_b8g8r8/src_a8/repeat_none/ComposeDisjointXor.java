/*
 * Walks the destination clip and scales each 24-bit destination pixel by one minus the 8-bit
 * source alpha. The source offset is normalized so it is never negative, and the clip boxes are
 * narrowed to the area that the source rectangle covers once it is moved into destination space.
 * Inside each narrowed box the method reads one alpha byte and one destination int per pixel. It
 * derives a factor fa from the alpha and a factor fb equal to 255 minus the alpha. Then it
 * rewrites the red, green and blue bytes as channel times fb / 255, rounded, with the top byte
 * zero.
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

public class ComposeDisjointXor implements IComposer
{
    public ComposeDisjointXor() {}
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) 
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The stride is used unscaled as an element count per row, for both the int destination
        // array and the byte source array.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        //Set the clip box(dstClipOnSurface is in coordinates of the drawable, not picture).
        if(dstClipOnSurface == null) 
        {
            // Without a clip, the region is the drawable's full extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        if(srcX < 0) 
        {
            // A negative srcY of -2 with dstY 5 becomes srcY 0 and dstY 7, so source row 0 is
            // drawn at destination row 7.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) 
        {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source limits, including the picture's surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        // Offset from source to destination coordinates, used both to clip the boxes and to find
        // source indices.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        //Now we iterate over the region in drawable coordinates.
        for(Box box : dstClipOnSurface) {
            //These values are in image coordinates.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            if(dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if(dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            // The upper limits are clipped the same way, so a box that ends past the source edge
            // stops at the last source column and row.
            if(dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if(dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
            
            //Now iterate in image coordinates.
            for(int y = dy1; y < dy2; y++) 
            {
                dstX = dx1;
                // The source index is rebuilt for each row from the destination coordinates, so
                // the source stride may differ from the destination stride.
                int srcix = ((y-toDestY)*srcStride) + (dstX-toDestX);
                int dstix = (y*dstStride) + dstX;

                for(int x = dx1; x < dx2; x++) 
                {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int fa,fb,dr,dg,db;
                    
                    {
                        int faDiv = (sv&0xff);
                        // An alpha of 0 would make the division below throw ArithmeticException,
                        // so that case takes Integer.MAX_VALUE, which the clamp brings down to
                        // 255; any other alpha gives 0 / alpha = 0.
                        if (faDiv == 0)
                            fa = Integer.MAX_VALUE;
                        else
                        {
                            fa = 0 / faDiv;
                        }
                    }
                    if(fa>255) fa=255;
                    
                    //Destination factor from the inverted source alpha.
                    {

                        int old = 255;
                        int disjCoverage = 255 * (255-(sv&0xff));
                        // disjCoverage / 255 is exactly 255 - alpha, so alpha 100 gives fb 155.
                        int fbnne = disjCoverage / old;
                        fb = fbnne;
                    }
                    if(fb>255) fb=255;
                    
                    //Mask each channel so no bits are set outside the low byte.
                    dr=(((dv&  0x000000ff)*fb)+127)/255;
                    // Rounded scaling example: green 80 with fb 155 gives (12400 + 127) / 255 =
                    // 49.
                    dg=(((dv>>>8)&0x000000ff)*fb+127)/255;
                    db=(((dv>>>16)&0x000000ff)*fb+127)/255;
                    
                    // The top byte of each written pixel is zero.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
                    
                    srcix+=1;
                    dstix+=1;
                }
            }
        }
    }
}
