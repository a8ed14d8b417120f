/*
 * Blends a source with no alpha into an a8r8g8b8 destination through a per-channel mask, rewriting
 * the destination's int array in place. compose trims each destination clip box to the source's
 * extent and walks its rows, keeping the source, destination and mask indices in step. For each
 * pixel it derives a source factor from destination alpha divided by each mask channel, and a
 * destination factor from each mask channel divided by destination alpha, both held within 0..255.
 * It then sums the weighted terms with rounding. Source alpha is never read, and the red result
 * takes the source's low byte.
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

public class ComposeConjointAtop implements IComposer
{
    /**
     * The mask's buffer must be a DataBufferInt with rows packed at the image width, because
     * compose casts it and uses the width as the row stride.
     */
    private final BufferedImage maskImage; 
    
    /**
     * Constructor
     */
    public ComposeConjointAtop( BufferedImage maskImage )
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
        // same way: srcX -4 with dstX 6 becomes 0 and 10.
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
            // wholly outside ends up empty and is skipped.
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
                    
                    // fa = min(255, 255 * dA / mask channel). For example, dA 128 with mask alpha
                    // 255 gives 128. A zero mask channel takes Integer.MAX_VALUE instead of
                    // dividing, and clamps to 255. The source term below is multiplied by that
                    // zero channel, so it adds nothing.
                    int faA = ( faDivA == 0 ) ? Integer.MAX_VALUE : ( 255 * ( dv >>> 24 ) ) / faDivA;
                    int faR = ( faDivR == 0 ) ? Integer.MAX_VALUE : ( 255 * ( dv >>> 24 ) ) / faDivR;
                    int faG = ( faDivG == 0 ) ? Integer.MAX_VALUE : ( 255 * ( dv >>> 24 ) ) / faDivG;
                    int faB = ( faDivB == 0 ) ? Integer.MAX_VALUE : ( 255 * ( dv >>> 24 ) ) / faDivB;
                    
                    if( faA > 255 )
                    {
                        faA = 255;
                    }
                    if( faR > 255 )
                    {
                        faR = 255;
                    }
                    if( faG > 255 )
                    {
                        faG = 255;
                    }
                    if( faB > 255 )
                    {
                        faB = 255;
                    }
                    
                    int fbDiv = dv >>> 24;
                    
                    // fb = 255 - 255 * mask / dA, or 0 once the ratio passes 255. A zero
                    // destination alpha takes the MAX_VALUE path and so gives 0. For example, mask
                    // 128 over dA 255 gives a ratio of 128 and an fb of 127.
                    int fbA = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( 255 * ( mv >>> 24 ) ) / fbDiv; 
                    int fbR = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( 255 * ( ( mv >>> 16 ) & 0xff ) ) / fbDiv;
                    int fbG = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( 255 * ( ( mv >>> 8 ) & 0xff ) ) / fbDiv;
                    int fbB = ( fbDiv == 0 ) ? Integer.MAX_VALUE : ( 255 * ( mv & 0xff ) ) / fbDiv;
                   
                    fbA = ( fbA > 255 ) ? 0 : 255 - fbA;
                    fbR = ( fbR > 255 ) ? 0 : 255 - fbR;
                    fbG = ( fbG > 255 ) ? 0 : 255 - fbG;
                    fbB = ( fbB > 255 ) ? 0 : 255 - fbB;
                    
                    // With dA 255 and mask alpha 128, faA is 255 and fbA is 127, giving (255 * 128
                    // + 255 * 127 + 127) / 255 = 255.
                    int da = ( faA * faDivA + ( dv >>> 24 ) * fbA + 127 ) / 255;
                    if( da > 255 ) {
                        da = 255;
                    }
                    // The source is scaled by the mask channel and rounded, then scaled by fa.
                    // Source red 200, mask red 255 and dA 255 give fa 255 and fb 0, so (200 * 255
                    // + 127) / 255 = 200 is the result.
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
