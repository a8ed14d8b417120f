/*
 * Blends a source with no alpha into an a8r8g8b8 destination through a per-channel mask, and
 * writes the results straight into the destination's int array. compose trims each box of the
 * destination clip to the source's extent. It then walks the box's rows, with the source,
 * destination and mask indices moving in step. Each colour becomes the source weighted by the mask
 * and the destination alpha, plus the destination weighted by the inverse mask. Destination alpha
 * is written back unchanged, because its two terms sum to 255 times it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeAtop implements IComposer
{
    /**
     * The mask's data buffer must be a DataBufferInt with rows packed at the image width, because
     * compose casts the buffer and uses the width as the row stride.
     */
    private final BufferedImage maskImage; 
    
    /**
     * Constructor
     */
    public ComposeAtop( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }

    
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, 
            int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip covers the whole destination drawable.
        if( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( 
                    dstPicture.getDrawable().getDrawableExtents() );
        }
        
        // A negative source origin is clamped to 0, and the destination origin (and with it the
        // mask origin) moves by the same amount: srcX -3 with dstX 10 becomes 0 and 13.
        if( srcX < 0 )
        {
            dstX -= srcX;
            srcX = 0;
        }
        
        if( srcY < 0 )
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Trims the box to the source's span in destination space. For example, dstX 10, srcX
            // 2, width 50 and translation 0 give toDestX 8 and keep x in [10, 58). A box wholly
            // outside ends with dx1 >= dx2 or dy1 >= dy2, so the loops below draw nothing.
            if( dx1 < srcX + toDestX )
            {
                dx1 = srcX + toDestX;
            }
            if( dy1 < srcY + toDestY )
            {
                dy1 = srcY + toDestY;
            }
            if( dx2 > srcX2 + toDestX )
            {
                dx2 = srcX2 + toDestX;
            }
            if( dy2 > srcY2 + toDestY )
            {
                dy2 = srcY2 + toDestY;
            }
            for( int y = dy1; y < dy2; y++ )
            {
                int srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
                int dstix = y * dstStride + dx1;
                // The mask is indexed from the destination origin, so mask pixel (0,0) sits at
                // (dstX, dstY).
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for( int x = dx1; x < dx2; x++ )
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // fa is destination alpha and each fb is 255 minus a mask channel, so 255 -
                    // fbR below is just mask red.
                    int fa = dv >>> 24;
                    int fbA = 0xff - ( mv >>> 24 );
                    int fbR = 0xff - ( ( mv >>> 16 ) & 0xff );
                    int fbG = 0xff - ( ( mv >>> 8 ) & 0xff );
                    int fbB = 0xff - ( mv & 0xff );
                   
                    // Adding 127 before dividing by 255 rounds to nearest. For example, alpha 200
                    // with mask alpha 255 gives (51000 + 127) / 255 = 200. Colour channels divide by
                    // 255 * 255 and add half of that to round. The clamp keeps each channel in 8 bits.
                    int da = ( fa * ( mv >>> 24 ) + ( dv >>> 24 ) * fbA + 127 ) / 255;
                    if( da > 255 ) {
                        da = 255;
                    }
                    // The red result takes the source's low byte. Source red 200, mask red 255 and
                    // destination alpha 255 give (200 * 65025 + 32512) / 65025 = 200; mask red 0
                    // keeps the destination red as it was.
                    int dr = ( ( sv & 0xff ) * ( 0xff - fbR ) * fa + ( ( dv >>> 16 ) & 0xff ) * fbR * 255 + 32512 ) / 65025;
                    if( dr > 255 ) {
                        dr = 255;
                    }
                    int dg = ( ( ( sv >>> 8 ) & 0xff ) * ( 0xff - fbG ) * fa + ( ( dv >>> 8 ) & 0xff ) * fbG * 255 + 32512 ) / 65025;
                    if( dg > 255 ) {
                        dg = 255;
                    }
                    int db = ( ( ( sv >>> 16 ) & 0xff ) * ( 0xff - fbB ) * fa + ( dv & 0xff ) * fbB * 255 + 32512 ) / 65025;
                    if( db > 255 ) {
                        db = 255;
                    }
                    
                    // Packs alpha, red, green and blue from the high byte to the low byte.
                    dstRawStorage[dstix] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
