/*
 * Scales each channel of a 32-bit ARGB destination surface in place by the matching byte of a
 * per-channel mask image. Alpha is left unchanged. The source picture's pixels are never read, but
 * its size, plus its surface translation, bounds the area written. compose trims each destination
 * clip box to that source rectangle and then walks the destination and mask rows together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeInReverse
    implements IComposer
{
    /**
     * Per-channel mask, read as int pixels with a stride equal to its width; it must be backed by
     * a DataBufferInt for compose's cast to succeed.
     */
    private final BufferedImage    maskImage;

    public ComposeInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    public void compose( Picture      srcPicture,
                         Picture      dstPicture,
                         Region       dstClipOnSurface,
                         int          srcX,
                         int          srcY,
                         int          dstX,
                         int          dstY )
    {
        IDDXDrawable    surfaceOwner   = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer  surfaceBuffer  = surfaceOwner.getBuffer();
        int[]           dstRawStorage  = (int[]  )surfaceBuffer.getRawStorage();
        int             dstStride      =         surfaceBuffer.getStorageStride();
        
        int[]           maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int             maskStride    =  maskImage.getWidth();
        
        // A missing clip means every pixel of the drawable's extents.
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        
        // Shifting the destination origin with a negative source origin keeps deltaX/deltaY fixed,
        // but moves where mask column and row 0 land.
        if ( srcX < 0 ) { dstX-=srcX; srcX=0; }
        if ( srcY < 0 ) { dstY-=srcY; srcY=0; }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int   srcX2       = srcPicture.getDrawable().getWidth () + translation.x;
        int   srcY2       = srcPicture.getDrawable().getHeight() + translation.y;
        
        int deltaX        = dstX-srcX;
        int deltaY        = dstY-srcY;
        
        for ( Box dstClippingBox : dstClipOnSurface )
        {
            int x1 = dstClippingBox.getX1();
            int y1 = dstClippingBox.getY1();
            int x2 = dstClippingBox.getX2();
            int y2 = dstClippingBox.getY2();
            
            // Trims to the source rectangle in destination space; an emptied box skips the loops.
            if ( x1 < srcX+deltaX ) { x1 = srcX+deltaX; }
            if ( y1 < srcY+deltaY ) { y1 = srcY+deltaY; }
            if ( x2 > srcX2+deltaX ) { x2 = srcX2+deltaX; }
            if ( y2 > srcY2+deltaY ) { y2 = srcY2+deltaY; }

            for ( int y=y1 ; y < y2 ; y++ )
            {
                // Mask pixel (0,0) corresponds to the adjusted dstX,dstY.
                for ( int x=x1, dstix=y*dstStride+x, maskix=(y-dstY)*maskStride+(x-dstX) ; x < x2 ; x++, dstix++, maskix++ )
                {
                    int dv  = dstRawStorage[dstix];
                    int mv  = maskRawStorage[maskix];

                    // In Reverse
                    
                    // Fb:
                    
                    int fbA = 255;
                    int fbR = (mv>>>16)&0xff;
                    int fbG = (mv>>>8)&0xff;
                    int fbB = (mv   )&0xff;
                    
                    // Composite:
                    
                    int da ;
                    int dr ;
                    int dg ;
                    int db ;
                    
                    // Products never exceed 255*255, so no clamp is needed. Example: destination
                    // red 200, mask red 128 gives (25600+127)/255=100.
                    da = (((dv>>>24)*fbA)+127)/255;
                    
                    dr = (((((dv>>>16)&0xff)*fbR)+127)/255) ;
                    
                    dg = (((((dv>>>8)&0xff)*fbG)+127)/255) ;
                    
                    db = (((((dv>>>0)&0xff)*fbB)+127)/255) ;
                    

                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                }
            }
        }
    }

}
