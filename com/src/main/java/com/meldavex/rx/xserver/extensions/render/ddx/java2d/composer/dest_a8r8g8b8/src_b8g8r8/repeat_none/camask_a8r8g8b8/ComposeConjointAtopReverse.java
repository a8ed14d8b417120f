/*
 * Blends a source with no alpha into an a8r8g8b8 destination through a per-channel mask, rewriting
 * the destination's int array in place. compose trims each destination clip box to the source's
 * extent and walks its rows, keeping the source, destination and mask indices in step. The source
 * factor is 255 minus a clamped ratio of destination alpha to the mask channel. The destination
 * factor is the clamped ratio of the mask channel to destination alpha. Source alpha is never
 * read, and the red result takes the source's low byte.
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

public class ComposeConjointAtopReverse implements IComposer
{
    /**
     * The mask's buffer must be a DataBufferInt with rows packed at the image width, because
     * compose casts it and uses the width as the row stride.
     */
    private final BufferedImage maskImage; 
    
    /**
     * Constructor
     */
    public ComposeConjointAtopReverse( BufferedImage maskImage )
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
        
        // A negative source origin is clamped to 0, and dstX (and so the mask origin) moves the
        // same way: srcX -1 with dstX 8 becomes 0 and 9.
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
            // Trims the box to [dstX, srcX2 + toDestX) across and the matching range down. A box
            // wholly outside ends up empty and its loops do not run.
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
                // Mask pixel (0,0) sits at destination (dstX, dstY).
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );
                for( int x = dx1; x < dx2; x++ )
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    int faDivA = mv >>> 24;
                    int faDivR = ( mv >>> 16 ) & 0xff;
                    int faDivG = ( mv >>> 8 ) & 0xff;
                    int faDivB = mv & 0xff; 
                    
                    // Each ratio is 255 * dA / mask channel. A zero mask channel takes
                    // Integer.MAX_VALUE, so no division by zero happens.
                    int faA = ( faDivA == 0 ) ? Integer.MAX_VALUE : ( 255 * ( dv >>> 24 ) ) / faDivA;
                    int faR = ( faDivR == 0 ) ? Integer.MAX_VALUE : ( 255 * ( dv >>> 24 ) ) / faDivR;
                    int faG = ( faDivG == 0 ) ? Integer.MAX_VALUE : ( 255 * ( dv >>> 24 ) ) / faDivG;
                    int faB = ( faDivB == 0 ) ? Integer.MAX_VALUE : ( 255 * ( dv >>> 24 ) ) / faDivB;
                    
                    // fa is 255 minus the ratio, or 0 once the ratio passes 255, which covers the
                    // zero-mask case. dA 0 gives a ratio of 0 and an fa of 255; dA 255 with mask
                    // 255 gives a ratio of 255 and an fa of 0.
                    faA = ( faA > 255 ) ? 0 : 255 - faA;
                    faR = ( faR > 255 ) ? 0 : 255 - faR;
                    faG = ( faG > 255 ) ? 0 : 255 - faG;
                    faB = ( faB > 255 ) ? 0 : 255 - faB;
                   
                    int fbDiv = dv >>> 24;
                    
                    // fb = min(255, 255 * mask / dA). A zero destination alpha takes the MAX_VALUE
                    // path and clamps to 255. For example, mask 100 over dA 200 gives 127.
                    int fbA = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( 255 * ( mv >>> 24 ) ) / fbDiv; 
                    int fbR = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( 255 * ( ( mv >>> 16 ) & 0xff ) ) / fbDiv;
                    int fbG = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( 255 * ( ( mv >>> 8 ) & 0xff ) ) / fbDiv;
                    int fbB = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( 255 * ( mv & 0xff ) ) / fbDiv;
                    
                    if( fbA > 255 )
                    {
                        fbA = 255;
                    }
                    if( fbR > 255 )
                    {
                        fbR = 255;
                    }
                    if( fbG > 255 )
                    {
                        fbG = 255;
                    }
                    if( fbB > 255 )
                    {
                        fbB = 255;
                    }
                    
                    // With dA 0 and mask alpha 255, faA and fbA are both 255, so da = (255 * 255 +
                    // 127) / 255 = 255.
                    int da = ( faA * faDivA + ( dv >>> 24 ) * fbA + 127 ) / 255;
                    if( da > 255 ) {
                        da = 255;
                    }
                    // Source red 200, mask red 255, dA 0 and destination red 0 give fa 255; (200 *
                    // 255 + 127) / 255 = 200, then (200 * 255 + 0 + 127) / 255 = 200.
                    int dr = ( ( ( sv & 0xff ) * faDivR + 127 ) / 255 * faR + ( ( dv >>> 16 ) & 0xff ) * fbR + 127 ) / 255;
                    if( dr > 255 ) {
                        dr = 255;
                    }
                    int dg = ( ( ( ( sv >>> 8 ) & 0xff ) * faDivG + 127 ) / 255 * faG + ( ( dv >>> 8 ) & 0xff ) * fbG + 127 ) / 255;
                    if( dg > 255 ) {
                        dg = 255;
                    }
                    int db = ( ( ( ( sv >>> 16 ) & 0xff ) * faDivB + 127 ) / 255 * faB + ( dv & 0xff ) * fbB + 127 ) / 255;
                    if( db > 255 ) {
                        db = 255;
                    }
                    
                    // Packs alpha, red, green and blue from the high byte to the low byte; the
                    // clamps above keep each value within its byte.
                    dstRawStorage[dstix] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
