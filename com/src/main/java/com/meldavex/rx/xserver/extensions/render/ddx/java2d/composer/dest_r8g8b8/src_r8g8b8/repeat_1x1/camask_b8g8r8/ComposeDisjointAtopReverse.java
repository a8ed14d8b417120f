/*
 * Writes, for each destination pixel inside the clip region, a per-channel mix of the single
 * source pixel and the existing destination pixel, weighted by the matching byte of a component
 * alpha mask. The mask is read as a row-major int array whose origin is placed at (dstX, dstY) on
 * the destination surface, so mask and surface indices advance together along each row. The
 * destination is changed in place, and its top byte ends up zero because each channel result is at
 * most 255 and only three bytes are packed back.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composes a 1x1 repeating r8g8b8 source onto an r8g8b8 destination through a b8g8r8 component
 * alpha mask (glyphs/text) with the disjoint atop-reverse operator.
 */
public class ComposeDisjointAtopReverse implements IComposer
{
    /**
     * Mask image, read on each compose call; its low byte weights red, the next byte green and the
     * third byte blue.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointAtopReverse( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast takes the surface as one packed int per pixel; the stride is the number of ints
        // per surface row and can exceed the visible width.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source repeats a single pixel, so its first element serves every destination pixel.
        int srcPixel = srcRawStorage[ 0 ];
        
        // BufferedImage.getData returns a copy of the whole raster, so this array is rebuilt on
        // every call; the image width is taken as its row stride.
        int[] maskRawStorage = ( (DataBufferInt) this.maskImage.getData().getDataBuffer() ).getData();
        int maskStride = this.maskImage.getWidth();
        
        if ( dstClipOnSurface == null )
        {
            // With no clip given, the whole drawable extent is composed, which needs the mask to
            // cover that whole area as well.
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        
        for ( Box box : dstClipOnSurface )
        {
            int clipX1 = box.getX1();
            int clipY1 = box.getY1();
            int clipX2 = box.getX2();
            int clipY2 = box.getY2();
            
            for ( int y = clipY1; y < clipY2; y++ )
            {
                int dstIndex = y * dstStride + clipX1;
                // Mask coordinates are surface coordinates minus (dstX, dstY); for example dstX =
                // 10, dstY = 5 and maskStride 20 make surface pixel (12, 7) read mask index 2 * 20
                // + 2 = 42. A clip box outside the mask rectangle makes this index negative or
                // past the array end.
                int maskIndex = ( y - dstY ) * maskStride + ( clipX1 - dstX );
                
                for ( int x = clipX1; x < clipX2; x++, dstIndex++, maskIndex++ )
                {
                    int dstPixel = dstRawStorage[ dstIndex ];
                    
                    int maskPixel = maskRawStorage[ maskIndex ];
                    
                    int faDivR = ( maskPixel ) & 0xFF;
                    int faDivG = ( maskPixel >>> 8 ) & 0xFF;
                    int faDivB = ( maskPixel >>> 16 ) & 0xFF;
                    
                    // Apply formula (!!! CHECK: Do we need to unpremultiply the dest?!)
                    int srcFactorR = ( faDivR == 0 ? Integer.MAX_VALUE : ( 0 / faDivR ) );
                    // A zero mask channel takes the first branch, which keeps the division from
                    // throwing ArithmeticException; the clamp below then turns Integer.MAX_VALUE
                    // into 255.
                    int srcFactorG = ( faDivG == 0 ? Integer.MAX_VALUE : ( 0 / faDivG ) );
                    int srcFactorB = ( faDivB == 0 ? Integer.MAX_VALUE : ( 0 / faDivB ) );
                    
                    // Clamp to 255
                    srcFactorR = ( srcFactorR > 255 ? 255 : srcFactorR );
                    srcFactorG = ( srcFactorG > 255 ? 255 : srcFactorG );
                    srcFactorB = ( srcFactorB > 255 ? 255 : srcFactorB );
                    
                    int fbDiv = 255;
                    // For a mask byte m in 0..255, 255 * (255 - m) is a multiple of 255, so the
                    // division is exact and gives 255 - m; m = 200 gives 55.
                    int dstFactorR = ( 255 * ( 255 - ( ( maskPixel ) & 0xFF ) ) ) / fbDiv;
                    int dstFactorG = ( 255 * ( 255 - ( ( maskPixel >>> 8 ) & 0xFF ) ) ) / fbDiv;
                    int dstFactorB = ( 255 * ( 255 - ( ( maskPixel >>> 16 ) & 0xFF ) ) ) / fbDiv;
                    // The value never exceeds 255 here, so the complement gives back the mask byte
                    // itself as the destination weight; m = 200 gives 200 again.
                    dstFactorR = ( dstFactorR > 255 ? 0 : ( 255 - dstFactorR ) );
                    dstFactorG = ( dstFactorG > 255 ? 0 : ( 255 - dstFactorG ) );
                    dstFactorB = ( dstFactorB > 255 ? 0 : ( 255 - dstFactorB ) );
                    
                    // Blend channels
                    int resultR = ( ( ( srcPixel >>> 16 ) & 0xFF ) * faDivR * srcFactorR / 255 + ( ( dstPixel >>> 16 ) & 0xFF ) * dstFactorR + 255 / 2 ) / 255;
                    // The products fit in an int: the source term is at most 255 * 255 * 255 and
                    // the destination term at most 255 * 255. Adding 127 before dividing by 255
                    // rounds to nearest; with destination 200 and mask 128 the destination term
                    // gives (25600 + 127) / 255 = 100.
                    resultR = ( resultR > 255 ? 255 : resultR );
                    
                    int resultG = ( ( ( srcPixel >>> 8 ) & 0xFF ) * faDivG * srcFactorG / 255 + ( ( dstPixel >>> 8 ) & 0xFF ) * dstFactorG + 255 / 2 ) / 255;
                    resultG = ( resultG > 255 ? 255 : resultG );
                    
                    int resultB = ( ( srcPixel & 0xFF ) * faDivB * srcFactorB / 255 + ( dstPixel & 0xFF ) * dstFactorB + 255 / 2 ) / 255;
                    resultB = ( resultB > 255 ? 255 : resultB );
                    
                    // Update pixel
                    dstRawStorage[ dstIndex ] = ( resultR << 16 ) | ( resultG << 8 ) | ( resultB );
                }
            }
        }
    }
}
