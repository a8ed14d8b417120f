/*
 * Darkens each destination pixel in place by a per-channel mask: every red, green and blue value
 * is scaled by 255 minus the matching mask byte, rounded to nearest. The source picture's pixels
 * are never read. Its drawable size, shifted by its surface translation, together with each clip
 * box, only limits which destination pixels change. The constructor keeps the mask image, and
 * compose walks every trimmed clip box row by row, stepping the destination and mask indices
 * together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeXor
    implements IComposer 
{
    /**
     * Mask pixels are read as packed ints with one row per image width, and mask pixel (0,0) lines
     * up with the adjusted destination point.
     */
    private final BufferedImage maskImage;

    public ComposeXor( BufferedImage maskImage )
    {
        this.maskImage= maskImage;
    }

    public void compose(
        Picture         srcPicture,
        Picture         dstPicture,
        Region          dstClipOnSurface,        
        int             srcX,                    // Source rectangle ...
        int             srcY,                    //
        int             dstX,                    // Destination point...
        int             dstY )                   //
    {
        IDDXDrawable        surfaceOwner    = dstPicture.getDrawable(  ).getDDXDrawable(  );
        ISurfaceBuffer      surfaceBuffer   = surfaceOwner.getBuffer(  );
        // The cast needs the destination buffer to hold one int per pixel; results are written
        // straight back into this array.
        int[  ]               dstRawStorage   = (int[  ])surfaceBuffer.getRawStorage(  );
        int                 dstStride       = surfaceBuffer.getStorageStride(  );
        
        // BufferedImage.getData returns a copy of the whole raster, which is enough here because
        // the mask is only read.
        int []               maskRawStorage  = ((DataBufferInt)maskImage.getData(  ).getDataBuffer(  )).getData(  );
        int                 maskStride      = maskImage.getWidth(  );

        // With no clip given, the whole destination drawable is used.
        if ( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance(  ).createRegion( dstPicture.getDrawable(  ).getDrawableExtents(  ) );
        
        // If the src x,y is negative, then bump the dstx,dsty over.
        if ( srcX < 0 ) { dstX -= srcX; srcX = 0; }
        // Example: srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so the first source column
        // still lands on the same destination pixel.
        if ( srcY < 0 ) { dstY -= srcY; srcY = 0; }

        Point       srcOffset   = PictureComposeJ2D.getSurfaceTranslation( srcPicture );

        int         srcX2       = srcPicture.getDrawable(  ).getWidth(  ) + srcOffset.x;
        int         srcY2       = srcPicture.getDrawable(  ).getHeight(  ) + srcOffset.y;

        // These offsets turn a source coordinate into a destination one; srcX+toDestX in the
        // trimming below works out to dstX.
        int         toDestX     = dstX - srcX;
        int         toDestY     = dstY - srcY;

        for ( Box box : dstClipOnSurface )
        {
            int         dx1         = box.getX1(  );
            int         dy1         = box.getY1(  );
            int         dx2         = box.getX2(  );
            int         dy2         = box.getY2(  );
            
            // Each box is cut to the source rectangle moved into destination space, so dx1 >= dstX
            // and dy1 >= dstY, which keeps mask offsets non-negative; a box that trims to nothing
            // makes the loops run zero times.
            if ( dx1 < srcX+toDestX ) dx1 = srcX+toDestX;
            if ( dy1 < srcY+toDestY ) dy1 = srcY+toDestY;
            if ( dx2 > srcX2+toDestX ) dx2 = srcX2+toDestX;
            if ( dy2 > srcY2+toDestY ) dy2 = srcY2+toDestY;
            
            for ( int y = dy1; y < dy2; y++ )
            {
                int     dstix = y*dstStride + dx1;
                // The mask is indexed relative to the destination point, so mask pixel (0,0) sits
                // at (dstX, dstY).
                int     maskix= (y-dstY)*maskStride + (dx1-dstX);

                for ( int x = dx1; x < dx2; x++ )
                {
                    int     dv = dstRawStorage  [ dstix ];
                    int     mv = maskRawStorage [ maskix ];

                    // The low mask byte pairs with red and bits 16 to 23 pair with blue.
                    int     fbR = 255-(mv&0xff);
                    int     fbG = 255-((mv >>> 8) &0xff);
                    int     fbB = 255-((mv >>> 16) &0xff);
                    
                    // Example: red 200 with mask low byte 55 gives fb 200 and (40000+127)/255 =
                    // 157; the +127 rounds to nearest, and the result never exceeds 255.
                    int     dr = (((dv >>> 16) & 0xff) * fbR + 127)/255;
                    int     dg = (((dv >>>  8) & 0xff) * fbG + 127)/255;
                    int     db = (((dv) & 0xff) * fbB + 127)/255;

                    // The top byte of the stored pixel is always written as zero.
                    dstRawStorage [ dstix ] = (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
