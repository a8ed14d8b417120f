/*
 * Composites an opaque RGB source onto a 32-bit ARGB destination under a per-channel mask image,
 * writing results back into the destination buffer. compose trims each box of the destination clip
 * to the source rectangle shifted into destination space. It walks source, destination and mask
 * together row by row. For each pixel it adds the full source channel to the destination channel,
 * scaled by a factor from the mask and the destination alpha, and saturates the sum at 255.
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

public class ComposeDisjointOver
    implements IComposer
{
    /**
     * Per-channel mask, read as int pixels with a stride equal to its width; the cast in compose
     * requires a DataBufferInt backing.
     */
    private final BufferedImage    maskImage;

    public ComposeDisjointOver( final BufferedImage maskImage )
    {
        this.maskImage    = maskImage;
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
        IDDXDrawable    srcOwner       = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer  surfaceBuffer  = surfaceOwner.getBuffer();
        int[]           dstRawStorage  = (int[]  )surfaceBuffer.getRawStorage();
        int             dstStride      =         surfaceBuffer.getStorageStride();

        ISurfaceBuffer  srcBuffer      = srcOwner.getBuffer();
        int[]           srcRawStorage  = (int[]  )srcBuffer.getRawStorage();
        // Source and destination buffers each use their own stride, so surfaces of different
        // widths index correctly.
        int             srcStride      =         srcBuffer.getStorageStride();

        int[]           maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int             maskStride     =  maskImage.getWidth();
        
        // With no clip, the drawable's full extents are used.
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface  = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        
        // Moving dstX/dstY along with a negative source origin keeps deltaX/deltaY unchanged while
        // starting at source column or row 0.
        if ( srcX < 0 ) { dstX-=srcX; srcX=0; }
        if ( srcY < 0 ) { dstY-=srcY; srcY=0; }
        
        // The right and bottom source limits add the surface translation to the drawable size; the
        // left and top limits are srcX and srcY.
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
            
            if ( x1 < srcX+deltaX ) { x1 = srcX+deltaX; }
            if ( y1 < srcY+deltaY ) { y1 = srcY+deltaY; }
            if ( x2 > srcX2+deltaX ) { x2 = srcX2+deltaX; }
            if ( y2 > srcY2+deltaY ) { y2 = srcY2+deltaY; }
            
            for ( int y=y1 ; y < y2 ; y++ )
            {
                // Row start indices are computed once and then advanced together per pixel. The
                // source maps back through the delta, e.g. y=20, deltaY=5 reads source row 15,
                // while the mask is relative to dstX,dstY.
                int srcix  = (y-deltaY)*srcStride+(x1-deltaX);
                int dstix  = y*dstStride+x1;
                int maskix = (y-dstY)*maskStride+(x1-dstX);
                
                for ( int x=x1 ; x < x2 ; x++, srcix++, dstix++, maskix++ )
                {
                    int sv  = srcRawStorage [srcix ];
                    int dv  = dstRawStorage [dstix ];
                    int mv  = maskRawStorage[maskix];
                    
                    // DisjointOver
                    
                    // Fb:
                    
                    int fbA ;
                    int fbR ;
                    int fbG ;
                    int fbB ;
                    
                    // A zero destination alpha gives Integer.MAX_VALUE, clamped to 255 before use
                    // so later products cannot overflow; a nonzero alpha gives fbA=0 and colour
                    // factors of 255*(255-mask)/alpha.
                    int fbDiv = dv>>>24;
                    fbA = ( fbDiv > 0 ? 0/fbDiv : Integer.MAX_VALUE );
                    fbR = ( fbDiv > 0 ? 255 * (255 - ((mv>>>16)&0xff))/fbDiv : Integer.MAX_VALUE );
                    fbG = ( fbDiv > 0 ? 255 * (255 - ((mv>>>8 )&0xff))/fbDiv : Integer.MAX_VALUE );
                    fbB = ( fbDiv > 0 ? 255 * (255 - ((mv>>>0 )&0xff))/fbDiv : Integer.MAX_VALUE );
                    
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;
                    
                    // Composite:
                    
                    int da ;
                    int dr ;
                    int dg ;
                    int db ;
                    
                    // The source term always carries weight 255, treating the source as opaque, so
                    // this sum is at least 255 and alpha always ends at 255.
                    da = (255 * 255      + (dv>>>24)*fbA + 127) / 255 ;
                    if (da > 255) da = 255;
                    
                    // Source channel plus rounded scaled destination channel, saturated. Example:
                    // source red 100, destination red 200, fbR 191 gives
                    // (25500+38200+127)/255=250; with fbR 255 it gives 300, clamped to 255.
                    dr = (255 * ((sv>>>16)&0xff) + ((dv>>>16)&0xff)*fbR + 127) / 255 ;
                    if (dr > 255) dr = 255;
                    
                    dg = (255 * ((sv>>>8 )&0xff) + ((dv>>>8 )&0xff)*fbG + 127) / 255 ;
                    if (dg > 255) dg = 255;
                    
                    db = (255 * ((sv>>>0 )&0xff) + ((dv>>>0 )&0xff)*fbB + 127) / 255 ;
                    if (db > 255) db = 255;
                    
                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                }
            }
        }
    }

}
