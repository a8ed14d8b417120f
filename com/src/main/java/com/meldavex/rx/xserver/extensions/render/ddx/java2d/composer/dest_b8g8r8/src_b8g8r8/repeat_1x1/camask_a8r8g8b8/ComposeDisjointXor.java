/*
 * Blends one source color into a clipped area of a packed-int destination, with each color channel
 * weighted by its own channel of a per-pixel mask. compose gathers the destination array, the
 * single source pixel and the mask array. It then walks every box of the clip row by row, moving a
 * destination index and a mask index in step. Every fa factor computes to 0, so each stored
 * channel is the destination channel times 255 minus the mask channel, divided by 255 with
 * rounding. The top byte of each written word is cleared.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/** camask_a8r8g8b8 */
public class ComposeDisjointXor implements IComposer
{
    /**
     * Per-pixel component-alpha mask, placed so that its pixel (0, 0) covers destination point
     * (dstX, dstY). It is read through a DataBufferInt cast, so it must be backed by packed ints.
     * Its row stride is taken from getWidth, so rows must have no padding.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor( final BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( final Picture srcPicture,
                         final Picture dstPicture,
                         Region dstClipOnSurface,
                         final int srcX,
                         final int srcY,
                         final int dstX,
                         final int dstY )
    {
        // Both pictures must already have a DDX drawable with a buffer, and the destination
        // buffer's raw storage must be an int array, or the cast fails.
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 of the source buffer is read, so one color serves every destination
        // pixel; srcX and srcY are never used.
        final int srcPixel = srcRawStorage[ 0 ];

        // BufferedImage.getData returns a copy of the image, so the mask is snapshotted on each
        // call and only read from here on.
        final int[] maskRawStorage = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
        final int maskStride = maskImage.getWidth();

        // With no clip given, the whole drawable extents become the one region to compose.
        if( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                                            dstPicture.getDrawable().getDrawableExtents() );
        }

        for( final Box box: dstClipOnSurface )
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            // Box bounds are end-exclusive, so a box from y1 2 to y2 5 covers rows 2, 3 and 4.
            for( int y = dy1; y < dy2; y++ )
            {
                int dstIndex = y * dstStride + dx1;
                // The mask position is the destination position minus (dstX, dstY). For example,
                // dstX 10, dstY 5, row 7, dx1 12 and mask width 20 give 2 * 20 + 2 = 42. The clip
                // must lie inside the mask area, or the index leaves the array.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);

                for( int x = dx1; x < dx2; x++ )
                {
                    final int dstPixel = dstRawStorage[ dstIndex ];
                    final int maskPixel = maskRawStorage[ maskIndex ];

                    // In the mask, red is in bits 16-23 and blue in bits 0-7; in the destination
                    // word, red is in bits 0-7.
                    final int faDivR = (maskPixel >>> 16) & 0xFF;
                    final int faDivG = (maskPixel >>>  8) & 0xFF;
                    final int faDivB = (maskPixel       ) & 0xFF;
                    // A zero mask channel gives 0, as its masked source contribution is zero. Any
                    // other value gives 0, since 0 divided by anything is 0.
                    int faR = ( faDivR == 0 )? 0: 0 / faDivR;
                    int faG = ( faDivG == 0 )? 0: 0 / faDivG;
                    int faB = ( faDivB == 0 )? 0: 0 / faDivB;
                    if( faR > 255 ) faR = 255;
                    if( faG > 255 ) faG = 255;
                    if( faB > 255 ) faB = 255;

                    // Multiplying by 255 and then dividing by 255 leaves exactly 255 minus the
                    // mask channel, so a mask channel of 255 clears that destination channel.
                    int fbR = (255 * (255 - ((maskPixel >>> 16) & 0xFF))) / 255;
                    int fbG = (255 * (255 - ((maskPixel >>>  8) & 0xFF))) / 255;
                    int fbB = (255 * (255 - ((maskPixel       ) & 0xFF))) / 255;
                    if( fbR > 255 ) fbR = 255;
                    if( fbG > 255 ) fbG = 255;
                    if( fbB > 255 ) fbB = 255;

                    /* dR = ( sR * faR## + dR * fbR## + 127) / 255
                     * dG = ( sG * faG## + dG * fbG## + 127) / 255
                     * dB = ( sB * faB## + dB * fbB## + 127) / 255
                     */
                    int dr = (( (srcPixel       ) &0xFF) * faR + ( (dstPixel       ) &0xff) * fbR + 127) / 255; if( dr > 255 ) dr = 255;
                    // Example with mask 0, src 100, dst 200: (0 + 51000 + 127) / 255 = 200. With
                    // mask 128, fa is 0 and fb is 127, so (25400 + 127) / 255 = 100.
                    int dg = (( (srcPixel >>>  8) &0xFF) * faG + ( (dstPixel >>>  8) &0xff) * fbG + 127) / 255; if( dg > 255 ) dg = 255;
                    int db = (( (srcPixel >>> 16) &0xFF) * faB + ( (dstPixel >>> 16) &0xff) * fbB + 127) / 255; if( db > 255 ) db = 255;

                    // Channels are repacked blue, green, red from high to low, and each is at most
                    // 255, so bits 24-31 of the stored word are always 0.
                    dstRawStorage[ dstIndex ] = (db << 16) | (dg << 8) | dr;

                    ++dstIndex;
                    ++maskIndex;
                }
            }
        }
    }

}
