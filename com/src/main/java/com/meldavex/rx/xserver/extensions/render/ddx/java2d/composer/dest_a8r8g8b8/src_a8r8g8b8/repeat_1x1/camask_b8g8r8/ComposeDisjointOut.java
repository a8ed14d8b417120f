/*
 * Composites one repeated source pixel onto an a8r8g8b8 destination through a per-channel b8g8r8
 * mask. compose reads the destination int array, the source's first pixel and the mask ints, then
 * walks each clip box row by row. For each pixel it builds an alpha factor and one factor per
 * colour from the destination alpha and the source alpha, the colour factors also using the mask
 * byte. It clamps them to 255 and writes source times mask times factor. The old destination
 * colour never enters the written value; only its alpha shapes the factors.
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

public class ComposeDisjointOut implements IComposer {

    /**
     * Mask ints hold red in the low byte, then green, then blue; their top byte is never read
     * here.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = ( int[] ) srcBuffer.getRawStorage();
        // the source is a 1x1 repeat, so a single pixel covers everything
        int srcPixel = srcRawStorage[0];

        // getData hands back a copy of the whole mask raster, taken once per call. Its row length
        // is taken as the image width, so rows are indexed as packed with no padding.
        int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();


        // With no clip, the drawable's whole extents become a single region and every pixel is
        // composited.
        if ( dstClipOnSurface == null ) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }



        for ( Box box : dstClipOnSurface ) {
            int boxX1 = box.getX1();
            int boxY1 = box.getY1();
            int boxX2 = box.getX2();
            int boxY2 = box.getY2();
            for ( int y = boxY1; y < boxY2; y++ ) {
                // Destination storage is row-major with dstStride ints per row.
                int dstIndex = ( y * dstStride ) + boxX1;
                // The mask origin sits at (dstX, dstY) on the surface: with dstX 10, dstY 5, mask
                // width 20 and a box starting at (12, 7), maskIndex is 2*20 + 2 = 42. Both indices
                // then step together along the row.
                int maskIndex = ( ( y - dstY ) * maskStride ) + ( boxX1 - dstX );
                for ( int x = boxX1; x < boxX2; x++, dstIndex++, maskIndex++ ) {
                    int dstPixel = dstRawStorage[dstIndex];
                    int maskPixel = maskRawStorage[maskIndex];

                    // Fa per channel: (255 - dst alpha) over source alpha times the mask component
                    int faa = 255;

                    int mr, mg, mb;
                    mr = ( maskPixel & 0xff );
                    mg = ( ( maskPixel >>> 8 ) & 0xff );
                    mb = ( ( maskPixel >>> 16 ) & 0xff );

                    // a zero source alpha or mask component saturates the factor to 255
                    int far = ( ( srcPixel >>> 24 ) == 0 ? 0x7fffffff : ( ( 255 * ( 255 - ( dstPixel >>> 24 ) ) ) / ( srcPixel >>> 24 ) ) );
                    // far divides by the source alpha. fab, fag and fam feed red, green and blue
                    // and divide by the source alpha times mr, mg, mb; source alpha 255, dst alpha
                    // 128 and mask r 200 give 255*127/200 = 161.
                    int fab = ( ( srcPixel >>> 24 ) * mr == 0 ? 0x7fffffff : ( ( 65025 * ( 255 - ( dstPixel >>> 24 ) ) ) / ( ( srcPixel >>> 24 ) * mr ) ) );
                    int fag = ( ( srcPixel >>> 24 ) * mg == 0 ? 0x7fffffff : ( ( 65025 * ( 255 - ( dstPixel >>> 24 ) ) ) / ( ( srcPixel >>> 24 ) * mg ) ) );
                    int fam = ( ( srcPixel >>> 24 ) * mb == 0 ? 0x7fffffff : ( ( 65025 * ( 255 - ( dstPixel >>> 24 ) ) ) / ( ( srcPixel >>> 24 ) * mb ) ) );

                    // The 0x7fffffff sentinel, and any quotient larger than 255, are cut to 255. A
                    // quotient exceeds 255 when the source alpha is smaller than the room left
                    // under the destination alpha.
                    if ( far > 0xff ) {
                        far = 0xff;
                    }
                    if ( fab > 0xff ) {
                        fab = 0xff;
                    }
                    if ( fag > 0xff ) {
                        fag = 0xff;
                    }
                    if ( fam > 0xff ) {
                        fam = 0xff;
                    }

                    // result = src * Fa, rounded
                    int a0 = ( ( ( srcPixel >>> 24 ) * far + 127 ) / 255 );
                    // Each colour is weighted by its mask component first.
                    int r0 = ( ( ( ( ( ( srcPixel >>> 16 ) & 0xff ) * mr + 127 ) / 255 ) * fab + 127 ) / 255 );
                    int g0 = ( ( ( ( ( ( srcPixel >>> 8 ) & 0xff ) * mg + 127 ) / 255 ) * fag + 127 ) / 255 );
                    int b0 = ( ( ( ( ( srcPixel & 0xff ) * mb + 127 ) / 255 ) * fam + 127 ) / 255 );

                    // After the clamps every product is at most 255*255, so each channel fits its
                    // byte and the packed value replaces the old pixel outright.
                    dstRawStorage[dstIndex] = ( ( a0 << 24 ) | ( r0 << 16 ) | ( g0 << 8 ) | b0 );
                }
            }
        }
    }


}
