/*
 * Applies a disjoint out-reverse step to an a8r8g8b8 destination through a per-channel b8g8r8
 * mask. Inside the clip, each destination pixel is only rescaled. compose fetches the destination
 * int array, the alpha of the source's first pixel and the mask ints, then walks each clip box row
 * by row. Per pixel it derives an alpha factor and one factor per colour from the source alpha,
 * the mask byte and the destination alpha. It clamps them to 255 and multiplies the matching
 * destination channels by them. Source colour never enters the result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Scales each destination pixel inside the clip by factors taken from the source alpha and a
 * b8g8r8 component mask; only the source alpha is read.
 */
public class ComposeDisjointOutReverse implements IComposer {

    /**
     * Mask ints hold red in the low byte, then green, then blue; the top byte is ignored.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse( BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }

    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer buffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = ( int[] ) buffer.getRawStorage();
        int dstStride = buffer.getStorageStride();
        // Only the alpha of the single source pixel is read.
        int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
        // A copy of the mask raster, taken once per call; rows are indexed with the image width as
        // their length.
        int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the whole drawable extents are processed as one region.
        if ( dstClipOnSurface == null ) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        for ( Box box : dstClipOnSurface ) {
            int boxX1 = box.getX1();
            int boxY1 = box.getY1();
            int boxX2 = box.getX2();
            int boxY2 = box.getY2();
            for ( int y = boxY1; y < boxY2; y++ ) {
                int dstIndex = ( y * dstStride ) + boxX1;
                // The mask origin lies at (dstX, dstY), so surface pixel (x, y) reads mask pixel
                // (x - dstX, y - dstY).
                int maskIndex = ( ( y - dstY ) * maskStride ) + ( boxX1 - dstX );
                for ( int x = boxX1; x < boxX2; x++, dstIndex++, maskIndex++ ) {
                    int dstPixel = dstRawStorage[dstIndex];
                    int maskPixel = maskRawStorage[maskIndex];

                    int mr, mg, mb;
                    mr = ( maskPixel & 0xff );
                    mg = ( ( maskPixel >>> 8 ) & 0xff );
                    mb = ( ( maskPixel >>> 16 ) & 0xff );

                    int fbr, fbg, fbb, fba;

                    // Fb per channel: (255 - source alpha * mask component) divided by dst alpha;
                    // a zero dst alpha saturates the factor to 255
                    int div = ( dstPixel >>> 24 );
                    // With dst alpha 0 every factor ends at 255 after clamping. Otherwise e.g.
                    // source alpha 255, dst alpha 128 and mask r 55 give fbr = 255*200/128 = 398,
                    // clamped to 255.
                    if ( div == 0 ) {
                        fba = 0x7fffffff;
                        fbr = 0x7fffffff;
                        fbg = 0x7fffffff;
                        fbb = 0x7fffffff;
                    } else {
                        // Division truncates. With sa 128 and dst alpha 255, fba is 255*127/255 =
                        // 127, and fbr with mr 255 is (65025 - 32640)/255 = 127.
                        fba = ( 255 * ( 255 - sa ) ) / div;
                        fbr = ( ( 65025 - sa * mr ) / div );
                        fbg = ( ( 65025 - sa * mg ) / div );
                        fbb = ( ( 65025 - sa * mb ) / div );
                    }

                    // With sa 0 every numerator is at least 65025, so for any dst alpha all four
                    // factors clamp to 255. The pixel is then written back unchanged.
                    if ( fbr > 0xff ) {
                        fbr = 0xff;
                    }
                    if ( fbg > 0xff ) {
                        fbg = 0xff;
                    }
                    if ( fbb > 0xff ) {
                        fbb = 0xff;
                    }
                    if ( fba > 0xff ) {
                        fba = 0xff;
                    }

                    // result = dst * Fb, rounded
                    int a0 = ( ( ( dstPixel >>> 24 ) * fba + 127 ) / 255 );
                    int r0 = ( ( ( ( dstPixel >>> 16 ) & 0xff ) * fbr + 127 ) / 255 );
                    int g0 = ( ( ( ( dstPixel >>> 8 ) & 0xff ) * fbg + 127 ) / 255 );
                    int b0 = ( ( ( dstPixel & 0xff ) * fbb + 127 ) / 255 );

                    // Each product is at most 255*255 plus 127, so every channel fits its byte
                    // before packing.
                    dstRawStorage[dstIndex] = ( ( a0 << 24 ) | ( r0 << 16 ) | ( g0 << 8 ) | b0 );
                }
            }
        }

    }


}
