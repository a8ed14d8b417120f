/*
 * Composites one repeated source pixel over an a8r8g8b8 destination through a per-channel b8g8r8
 * mask, using disjoint-over weights. compose reads the destination int array, the source's first
 * pixel and the mask ints, then walks each clip box row by row. For each pixel, factors built from
 * the source alpha, mask byte and destination alpha scale the destination. The mask-weighted
 * source is added, and each channel is clamped to 255 before packing. The constructor only stores
 * the mask, which must cover the clip area relative to (dstX, dstY).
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

public class ComposeDisjointOver implements IComposer {

    /**
     * Mask ints hold red in the low byte, then green, then blue; their top byte is not read.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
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

        // getData returns a copy of the whole mask raster once per call. Its rows are indexed with
        // the image width as their length.
        int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();


        // Without a clip, the drawable's full extents form the single region composited.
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
                // Mask origin is at (dstX, dstY): with dstX 10, dstY 5, width 20 and a box at (12,
                // 7), maskIndex starts at 42. It then advances with dstIndex.
                int maskIndex = ( ( y - dstY ) * maskStride ) + ( boxX1 - dstX );
                for ( int x = boxX1; x < boxX2; x++, dstIndex++, maskIndex++ ) {
                    int dstPixel = dstRawStorage[dstIndex];
                    int maskPixel = maskRawStorage[maskIndex];

                    int mr, mg, mb;
                    mr = ( maskPixel & 0xff );
                    mg = ( ( maskPixel >>> 8 ) & 0xff );
                    mb = ( ( maskPixel >>> 16 ) & 0xff );

                    int fb, fbr, fbg, fbb;

                    // Fb per channel: (255 - source alpha * mask component) divided by dst alpha;
                    // a zero dst alpha saturates the factor to 255
                    int div = ( dstPixel >>> 24 );
                    // fb is 255 minus the source alpha over dst alpha. The colour factors are 255
                    // minus the source alpha times the mask byte over dst alpha, so mask g 0 with
                    // dst alpha 255 gives 255.
                    if ( div == 0 ) {
                        fb = 0x7fffffff;
                        fbr = 0x7fffffff;
                        fbg = 0x7fffffff;
                        fbb = 0x7fffffff;
                    } else {
                        // Division truncates: sa 128 over dst alpha 64 gives fb = 255*127/64 =
                        // 506, cut to 255 below. Sentinel values from a zero dst alpha likewise
                        // end at 255.
                        fb = ( 255 * ( 255 - ( srcPixel >>> 24 ) ) ) / div;
                        fbr = ( ( 65025 - ( srcPixel >>> 24 ) * mr ) / div );
                        fbg = ( ( 65025 - ( srcPixel >>> 24 ) * mg ) / div );
                        fbb = ( ( 65025 - ( srcPixel >>> 24 ) * mb ) / div );
                    }

                    // The clamps keep each factor a 0..255 weight, so the destination term is at
                    // most its own value times 255.
                    if ( fb > 0xff ) {
                        fb = 0xff;
                    }
                    if ( fbr > 0xff ) {
                        fbr = 0xff;
                    }
                    if ( fbg > 0xff ) {
                        fbg = 0xff;
                    }
                    if ( fbb > 0xff ) {
                        fbb = 0xff;
                    }


                    // DISJOINT OVER: src times mask plus dst * Fb, clamped to 255
                    int a0 = ( ( ( 255 * ( srcPixel >>> 24 ) ) + ( ( dstPixel >>> 24 ) * fb ) + 127 ) / 255 );
                    if ( a0 > 0xff ) {
                        a0 = 0xff;
                    }
                    // Each source colour is weighted by its mask component.
                    int r0 = ( ( ( mr * ( ( srcPixel >>> 16 ) & 0xff ) ) + ( ( ( dstPixel >>> 16 ) & 0xff ) * fbr ) + 127 ) / 255 );
                    // Both terms can be near full: sa 128, dst alpha 64, mr 255 and both reds 255
                    // give fbr 255 and r0 = (65025 + 65025 + 127) / 255 = 510, so this clamp is
                    // needed.
                    if ( r0 > 0xff ) {
                        r0 = 0xff;
                    }
                    int g0 = ( ( ( mg * ( ( srcPixel >>> 8 ) & 0xff ) ) + ( ( ( dstPixel >>> 8 ) & 0xff ) * fbg ) + 127 ) / 255 );
                    if ( g0 > 0xff ) {
                        g0 = 0xff;
                    }
                    int b0 = ( ( ( mb * ( srcPixel & 0xff ) ) + ( ( dstPixel & 0xff ) * fbb ) + 127 ) / 255 );
                    if ( b0 > 0xff ) {
                        b0 = 0xff;
                    }

                    // Every channel is within 0..255 here, so shifting and or-ing cannot spill
                    // into a neighbouring byte.
                    dstRawStorage[dstIndex] = ( ( a0 << 24 ) | ( r0 << 16 ) | ( g0 << 8 ) | b0 );

                }
            }
        }

    }

}
