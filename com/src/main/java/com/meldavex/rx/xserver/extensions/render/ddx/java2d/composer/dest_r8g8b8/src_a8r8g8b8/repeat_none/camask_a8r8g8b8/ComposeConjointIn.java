/*
 * Copies source colour into a 24-bit destination surface over the area a per-channel mask covers,
 * replacing whatever the destination held. compose gets raw int storage and strides for the
 * destination, source and mask, uses the destination drawable's extents when no clip is given, and
 * moves negative source origins onto the destination. Each clip box is cut to the source's bounds
 * mapped into destination space, and its rows are walked with one running index per buffer. Per
 * pixel, the mask bytes give the source factor for each channel, and the scaled source channels
 * are stored as packed RGB.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointIn implements IComposer {

    /**
     * Mask read as packed ints; its width is the row length.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn( final BufferedImage maskImage ) {
        super();
        this.maskImage = maskImage;
    }

    @Override
    public void compose( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // Surface buffers must store int[] packed pixels; other storage types make these casts
        // throw.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // The mask raster must be backed by a DataBufferInt, with rows exactly maskStride ints
        // long.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if( dstClipOnSurface == null ) {
            dstClipOnSurface =
                    RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );

        }

        // A negative source origin is clamped to zero and the destination origin moved by the same
        // amount, skipping source columns or rows that would fall before the source's edge.
        if( srcX < 0 ) {
            dstX -= srcX;
            srcX = 0;
        }
        if( srcY < 0 ) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Offset mapping source coordinates to destination coordinates.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for( Box box : dstClipOnSurface ) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Cut the box to the source rectangle in destination space; an empty result runs no
            // rows.
            if( dx1 < srcX + toDestX ) {
                dx1 = srcX + toDestX;
            }
            if( dy1 < srcY + toDestY ) {
                dy1 = srcY + toDestY;
            }
            if( dx2 > srcX2 + toDestX ) {
                dx2 = srcX2 + toDestX;
            }
            if( dy2 > srcY2 + toDestY ) {
                dy2 = srcY2 + toDestY;
            }

            for( int y = dy1; y < dy2; y++ ) {
                int srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
                int dstix = y * dstStride + dx1;
                // The mask is indexed relative to dstX, dstY, aligning its origin with the
                // adjusted destination origin.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );

                for( int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++ ) {

                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = ( mv >>> 16 ) & 0xff;
                    int faDivG = ( mv >>> 8 ) & 0xff;
                    int faDivB = mv & 0xff;
                    // Any mask byte from 1 to 255 gives 65025 / m of at least 255 (m=64 gives
                    // 1016), and zero gives MAX_VALUE, so after the clamps each factor is 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR; // Surface.max
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    if( faR > 255 ) {
                        faR = 255;
                    }
                    if( faG > 255 ) {
                        faG = 255;
                    }
                    if( faB > 255 ) {
                        faB = 255;
                    }
                    // r=sa*fa+da*fb
                    int dr = ( ( ( sv >>> 16 ) & 0xff ) * faR + 127 ) / 255;
                    // With a factor of 255, (s * 255 + 127) / 255 returns s exactly, e.g. s=200
                    // gives 51127 / 255 = 200, so no clamp is needed here.
                    int dg = ( ( ( sv >>> 8 ) & 0xff ) * faG + 127 ) / 255;
                    int db = ( ( sv & 0xff ) * faB + 127 ) / 255;

                    // The old destination pixel is never read and is overwritten; source alpha is
                    // dropped and no alpha byte is stored.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
