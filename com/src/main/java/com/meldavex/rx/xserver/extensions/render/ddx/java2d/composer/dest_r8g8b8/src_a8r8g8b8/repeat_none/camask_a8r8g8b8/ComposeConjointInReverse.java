/*
 * Scales the colours already in a 24-bit destination surface by a per-channel mask, channel by
 * channel, and writes them back as packed RGB. The source picture's pixels are never read: it only
 * sets the origin adjustment and, through its drawable size and surface translation, the bounds
 * each clip box is cut to. compose gets the destination's raw int storage and stride and the
 * mask's ints, uses the destination drawable's extents when no clip is given, and then walks each
 * cut box row by row with running destination and mask indices.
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

public class ComposeConjointInReverse implements IComposer {

    /**
     * Mask read as packed ints; its width is the row length.
     */
    final private BufferedImage maskImage;

    public ComposeConjointInReverse( final BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        // Destination storage must be int[] with one packed pixel per element, or the cast throws.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The mask raster must be backed by a DataBufferInt, with rows exactly maskStride ints
        // long.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if( dstClipOnSurface == null ) {
            dstClipOnSurface =
                    RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );

        }

        // Negative source origins are clamped to zero and the destination origin moved by the same
        // amount, so both the box bounds and the mask origin shift with it.
        if( srcX < 0 ) {
            dstX -= srcX;
            srcX = 0;
        }
        if( srcY < 0 ) {
            dstY -= srcY;
            srcY = 0;
        }
        // Only the source's size and translation are used here, to limit how far the destination
        // is touched.
        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for( Box box : dstClipOnSurface ) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Cut the box to the source rectangle in destination space; an empty result leaves the
            // destination unchanged.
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
                int dstix = y * dstStride + dx1;
                // The mask is indexed from dstX, dstY, so its top-left pixel is at the adjusted
                // destination origin.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );

                for( int x = dx1; x < dx2; x++, dstix++, maskix++ ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = 255; // Surface.max
                    // 255 * m / 255 equals the mask byte itself, so for 8-bit input the clamps
                    // below never change it.
                    int fbR = ( ( 255 ) * ( ( mv >>> 16 ) & 0xff ) ) / fbDiv;
                    int fbG = ( ( 255 ) * ( ( mv >>> 8 ) & 0xff ) ) / fbDiv;
                    int fbB = ( ( 255 ) * ( mv & 0xff ) ) / fbDiv;
                    if( fbR > 255 ) {
                        fbR = 255;
                    }
                    if( fbG > 255 ) {
                        fbG = 255;
                    }
                    if( fbB > 255 ) {
                        fbB = 255;
                    }
                    // Rounded scaling by mask/255. Example d=200, m=128: (25600 + 127) / 255 =
                    // 100, while m=255 leaves d unchanged and m=0 gives 0.
                    int dr = ( ( ( dv >>> 16 ) & 0xff ) * fbR + 127 ) / 255;
                    int dg = ( ( ( dv >>> 8 ) & 0xff ) * fbG + 127 ) / 255;
                    int db = ( ( dv & 0xff ) * fbB + 127 ) / 255;

                    // Stored with no alpha byte, so any alpha bits the destination held are
                    // cleared.
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
