/*
 * Clears to zero every a8 destination byte that falls inside both the clip region and the shifted
 * source extent, because the destination factor used here is 0. A null clip stands for the whole
 * drawable. A negative source origin is clamped to zero, and the same amount is added to the
 * destination origin before the boxes are cut. Each remaining box is walked row by row. The
 * destination byte index and the mask int index move forward together one pixel at a time.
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
 * class to compose OutReverse onto an a8 picture from an r8g8b8 source with repeat_none and an r8g8b8 component-alpha mask.
 */
public class ComposeOutReverse implements IComposer
{   
    private final
    BufferedImage maskImage;
    
    public
    ComposeOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void
    compose( 
            final Picture srcPicture,
            final Picture dstPicture,
            Region        dstClipOnSurface, // confined drawable coordinates
            int srcX, int srcY,             //drawable coordinates
            int dstX, int dstY )          //drawable coordinates
    {
        final IDDXDrawable  surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // This byte array is the destination's storage itself, so the writes below change the
        // surface directly.
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // getData copies the mask raster, and the cast fails unless the image stores its pixels as
        // ints.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        
        if( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        
        // For example, srcX -4 with dstX 6 becomes srcX 0 with dstX 10, which drops the part of
        // the source left of zero.
        if( srcX < 0 ) { dstX += -srcX; srcX = 0; }
        if( srcY < 0 ) { dstY += -srcY; srcY = 0; }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
 
        //translate src coordinates to surface pixel coordinates
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        
        //calculate the translation between src and dst coordinates.
        //Note that these are pixel-coordinates, as the resulting values are only needed to access pixelvalues.
        final int toDestX = (dstX - srcX);
        final int toDestY = (dstY - srcY);
        
        // Boxes are handled one after another, each cut on its own.
        for (Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            //confine drawing-area to src-area
            if( dx1 < srcX + toDestX ) dx1 = srcX + toDestX;
            if( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;
            if( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;
            // After these four bounds, a box lying wholly outside the source has dx1 >= dx2 or dy1
            // >= dy2, and its loops are skipped.
            if( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;
            
            //now dx1, dx2, dy1, dy2 are in surface-drawable coordinates
            
            for( int y = dy1; y < dy2; y++ )
            {
                int dstix = y * dstStride + dx1;
                // The mask row and column are counted from dstY and dstX, not from the surface
                // origin.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                
                for( int x = dx1; x < dx2; x++, dstix++, maskix++ )
                {

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    
                    int fbA = 0;
                    // With fbA 0, the numerator is only the rounding term 127, and 127/255 is 0,
                    // so every visited pixel becomes 0 whatever d was.
                    int da = ((dv & 0x0000000FF)*fbA + 127)/255;

                    dstRawStorage[ dstix ] = (byte)da;
                }

                
            }
            
        }
    }
}
