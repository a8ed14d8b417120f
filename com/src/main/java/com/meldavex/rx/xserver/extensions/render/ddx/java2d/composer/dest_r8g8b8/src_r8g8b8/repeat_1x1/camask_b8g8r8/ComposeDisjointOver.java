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
 * alpha mask (glyphs/text) with the disjoint over operator.
 */
public class ComposeDisjointOver implements IComposer
{
    /**
     * Mask with one packed int per pixel. Its origin is placed at (dstX, dstY) on the destination
     * surface.
     */
    private final BufferedImage maskImage;
    
    public ComposeDisjointOver( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }
    
    /**
     * Adds the source color weighted by the matching mask channel to each clipped destination pixel
     * scaled per channel by 255 minus that mask channel. Clip boxes must lie inside the mask placed at (dstX, dstY), or
     * the mask index leaves the array.
     */
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // A 1x1 repeating source gives one color for every position, so element 0 is read once,
        // outside the loops.
        int srcPixel = srcRawStorage[ 0 ];
        
        int[] maskRawStorage = ( (DataBufferInt) this.maskImage.getData().getDataBuffer() ).getData();
        int maskStride = this.maskImage.getWidth();
        
        if ( dstClipOnSurface == null )
        {
            // Without a clip, the whole destination drawable is composed.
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
                // A box starting left of or above (dstX, dstY) gives a negative mask index.
                int maskIndex = ( y - dstY ) * maskStride + ( clipX1 - dstX );
                
                for ( int x = clipX1; x < clipX2; x++, dstIndex++, maskIndex++ )
                {
                    int dstPixel = dstRawStorage[ dstIndex ];
                    
                    int maskPixel = maskRawStorage[ maskIndex ];
                    
                    int fbDiv = 255;
                    // The mask is b8g8r8 (red in the low byte). The quotient is exactly 255 - m,
                    // so the clamp below never changes it.
                    int dstFactorR = ( 255 * ( 255 - ( ( maskPixel ) & 0xFF ) ) ) / fbDiv;
                    int dstFactorG = ( 255 * ( 255 - ( ( maskPixel >>> 8 ) & 0xFF ) ) ) / fbDiv;
                    int dstFactorB = ( 255 * ( 255 - ( ( maskPixel >>> 16 ) & 0xFF ) ) ) / fbDiv;
                    dstFactorR = ( dstFactorR > 255 ? 255 : dstFactorR );
                    dstFactorG = ( dstFactorG > 255 ? 255 : dstFactorG );
                    dstFactorB = ( dstFactorB > 255 ? 255 : dstFactorB );
                    
                    // The source enters weighted by the mask channel, so the sum stays within 255
                    // and the clamp only guards. For example, s = 100, d = 200, m = 200: (20000 +
                    // 11000 + 127) / 255 = 122.
                    int resultR = ( ( ( ( ( maskPixel & 0xFF ) * ( ( srcPixel >>> 16 ) & 0xFF ) ) + ( ( dstPixel >>> 16 ) & 0xFF ) * dstFactorR + 255 / 2 ) / 255 ) );
                    resultR = ( resultR > 255 ? 255 : resultR );
                    
                    int resultG = ( ( ( ( ( ( maskPixel >>> 8 ) & 0xFF ) * ( ( srcPixel >>> 8 ) & 0xFF ) ) + ( ( dstPixel >>> 8 ) & 0xFF ) * dstFactorG + 255 / 2 ) / 255 ) );
                    resultG = ( resultG > 255 ? 255 : resultG );
                    
                    int resultB = ( ( ( ( ( ( maskPixel >>> 16 ) & 0xFF ) * ( srcPixel & 0xFF ) ) + ( dstPixel & 0xFF ) * dstFactorB + 255 / 2 ) / 255 ) );
                    resultB = ( resultB > 255 ? 255 : resultB );
                    
                    dstRawStorage[ dstIndex ] = ( resultR << 16 ) | ( resultG << 8 ) | ( resultB );
                }
            }
        }
    }
}
