/*
 * Overwrites each destination pixel in the clip region with the single source pixel scaled per
 * channel by the matching byte of a component alpha mask; the old destination value is not read.
 * The mask is a row-major int array whose origin sits at (dstX, dstY) on the surface, so mask and
 * surface indices step together along each row. Packed results leave the top byte of each written
 * pixel zero.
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
 * alpha mask (glyphs/text) with the disjoint in operator.
 */
public class ComposeDisjointIn implements IComposer
{
    /**
     * Mask read at each compose call; the red weight is in its low byte, green in the next, blue
     * in the third.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointIn( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Surface storage is cast to one packed int per pixel; the stride counts ints per row and
        // is used in place of the drawable width.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source element is read, and it is applied to every destination pixel.
        int srcPixel = srcRawStorage[ 0 ];
        
        // getData copies the mask raster on each call; the image width is taken as the row stride
        // of that copy.
        int[] maskRawStorage = ( (DataBufferInt) this.maskImage.getData().getDataBuffer() ).getData();
        int maskStride = this.maskImage.getWidth();
        
        if ( dstClipOnSurface == null )
        {
            // Without a clip the full drawable extent is composed, so the mask then has to cover
            // the whole drawable.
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
                // Surface (x, y) maps to mask (x - dstX, y - dstY); clip boxes that reach outside
                // the mask rectangle index outside the mask array.
                int maskIndex = ( y - dstY ) * maskStride + ( clipX1 - dstX );
                
                for ( int x = clipX1; x < clipX2; x++, dstIndex++, maskIndex++ )
                {
                    int maskPixel = maskRawStorage[ maskIndex ];
                    
                    int faDivR = ( maskPixel ) & 0xFF;
                    int faDivG = ( maskPixel >>> 8 ) & 0xFF;
                    int faDivB = ( maskPixel >>> 16 ) & 0xFF;
                    
                    // Apply formula (!!! CHECK: Do we need to unpremultiply the dest?!)
                    int srcFactorR = ( faDivR == 0 ? Integer.MAX_VALUE : ( 0 / faDivR ) );
                    // The zero check keeps the division from throwing ArithmeticException when a
                    // mask channel is 0.
                    int srcFactorG = ( faDivG == 0 ? Integer.MAX_VALUE : ( 0 / faDivG ) );
                    int srcFactorB = ( faDivB == 0 ? Integer.MAX_VALUE : ( 0 / faDivB ) );
                    
                    // Complement the factors, 0 when above 255
                    srcFactorR = ( srcFactorR > 255 ? 0 : ( 255 - srcFactorR ) );
                    // Integer.MAX_VALUE exceeds 255 and becomes 0, while 0 becomes 255; so a zero
                    // mask channel gets factor 0 and any other channel gets 255.
                    srcFactorG = ( srcFactorG > 255 ? 0 : ( 255 - srcFactorG ) );
                    srcFactorB = ( srcFactorB > 255 ? 0 : ( 255 - srcFactorB ) );
                    
                    // The + 127 rounds to nearest. The source is weighted by the mask, so the
                    // result stays in 0..255 without a clamp; for example, source 200 under mask
                    // 128 gives 200 * 128 + 127 = 25727, and / 255 = 100.
                    int resultR = ( ( ( srcPixel >>> 16 ) & 0xFF ) * faDivR * srcFactorR / 255 + 255 / 2 ) / 255;
                    // Three bytes multiplied together reach at most 16581375, well inside int
                    // range, and with a factor of 255 the first division by 255 leaves source
                    // times mask unchanged.
                    int resultG = ( ( ( srcPixel >>> 8 ) & 0xFF ) * faDivG * srcFactorG / 255 + 255 / 2 ) / 255;
                    int resultB = ( ( srcPixel & 0xFF ) * faDivB * srcFactorB / 255 + 255 / 2 ) / 255;
                    
                    // Only three bytes are packed, so the written pixel's top byte is zero.
                    dstRawStorage[ dstIndex ] = ( resultR << 16 ) | ( resultG << 8 ) | ( resultB );
                }
            }
        }
    }
}
