/*
 * Scales each destination pixel in the clip region, per channel, by 255 minus the matching byte of
 * a component alpha mask and writes it back in place. The mask is a row-major int array whose
 * origin sits at (dstX, dstY) on the surface; a mask byte of 0 keeps a channel and 255 clears it.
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
 * Composes onto an r8g8b8 destination through a b8g8r8 component alpha mask (glyphs/text) with the
 * disjoint out-reverse operator; only the destination and the mask are read.
 */
public class ComposeDisjointOutReverse implements IComposer
{
    /**
     * Mask read on every compose call; low byte for red, next for green, third for blue.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointOutReverse( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // Row stride of the surface in ints; each row starts at y times this value.
        int dstStride = surfaceBuffer.getStorageStride();
        
        // getData copies the raster at each call; the image width is used as the copy's row
        // stride.
        int[] maskRawStorage = ( (DataBufferInt) this.maskImage.getData().getDataBuffer() ).getData();
        int maskStride = this.maskImage.getWidth();
        
        if ( dstClipOnSurface == null )
        {
            // A null clip stands for the whole drawable extent, which the mask must then span.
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
                // Surface (x, y) reads mask (x - dstX, y - dstY); clip boxes outside that mask
                // rectangle index past the array.
                int maskIndex = ( y - dstY ) * maskStride + ( clipX1 - dstX );
                
                for ( int x = clipX1; x < clipX2; x++, dstIndex++, maskIndex++ )
                {
                    int dstPixel = dstRawStorage[ dstIndex ];
                    
                    int maskPixel = maskRawStorage[ maskIndex ];
                    
                    int fbDiv = 255;
                    // The division is exact: 255 * (255 - m) / 255 equals 255 - m, so m = 55 gives
                    // 200.
                    int dstFactorR = ( 255 * ( 255 - ( ( maskPixel ) & 0xFF ) ) ) / fbDiv;
                    int dstFactorG = ( 255 * ( 255 - ( ( maskPixel >>> 8 ) & 0xFF ) ) ) / fbDiv;
                    int dstFactorB = ( 255 * ( 255 - ( ( maskPixel >>> 16 ) & 0xFF ) ) ) / fbDiv;
                    // 255 - m is at most 255, so this clamp leaves the factor unchanged.
                    dstFactorR = ( dstFactorR > 255 ? 255 : dstFactorR );
                    dstFactorG = ( dstFactorG > 255 ? 255 : dstFactorG );
                    dstFactorB = ( dstFactorB > 255 ? 255 : dstFactorB );
                    
                    // With destination 200 and mask 55 the factor is 200 and (40000 + 127) / 255 =
                    // 157; the + 127 rounds to nearest and no clamp is needed.
                    int resultR = ( ( ( ( dstPixel >>> 16 ) & 0xFF ) * dstFactorR + 255 / 2 ) / 255 );
                    
                    int resultG = ( ( ( ( dstPixel >>> 8 ) & 0xFF ) * dstFactorG + 255 / 2 ) / 255 );
                    
                    int resultB = ( ( ( ( dstPixel ) & 0xFF ) * dstFactorB + 255 / 2 ) / 255 );
                    
                    // The written pixel has a zero top byte because each channel is at most 255.
                    dstRawStorage[ dstIndex ] = ( resultR << 16 ) | ( resultG << 8 ) | ( resultB );
                }
            }
        }
    }
}
