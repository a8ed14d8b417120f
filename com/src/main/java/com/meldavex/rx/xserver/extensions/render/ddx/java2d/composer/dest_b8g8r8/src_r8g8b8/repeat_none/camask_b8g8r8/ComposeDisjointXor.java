/*
 * Blends a source whose pixels hold red in bits 16-23 into a destination surface whose pixels hold
 * red in the low byte, weighted channel by channel by a mask. compose trims each box of the
 * destination clip to the area the source covers, then moves source, destination and mask indices
 * together along each row and overwrites each destination pixel in place. The source alpha sa is
 * 0, so the source term is 0 for every channel, and each destination channel ends up scaled by 255
 * minus its mask channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointXor implements IComposer
{
    /**
     * Mask pixels are read as one int each, with red weight in the low byte, green in bits 8-15
     * and blue in bits 16-23; its width also serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        @SuppressWarnings( {"unchecked"} )
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        @SuppressWarnings( { "unchecked" } )
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // FIXME: See if the DataBufferInt is correct check
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        //  If no clip then clip to the whole drawable.
        if( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination origin moves with it, so srcX
        // -3 with dstX 10 becomes srcX 0 with dstX 13.
        if( srcX < 0 )
        {
            dstX -= srcX;
            srcX = 0;
        }

        if( srcY < 0 )
        {
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's far edges in surface coordinates: its width and height
        // plus the picture's surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is trimmed to start no earlier than the destination origin and to end at
            // the source's far edge; a box trimmed to nothing leaves dx1 >= dx2 or dy1 >= dy2, and
            // the loops skip it.
            if( dx1 < (srcX+toDestX) )
            {
                dx1 = srcX + toDestX;
            }

            if( dy1 < (srcY+toDestY) )
            {
                dy1 = srcY+toDestY;
            }

            if( dx2 > srcX2+toDestX )
            {
                dx2 = srcX2+toDestX;
            }

            if( dy2 > srcY2+toDestY )
            {
                dy2 = srcY2+toDestY;
            }

            for( int y = dy1; y < dy2; y++ )
            {
                // The destination index uses the box coordinates directly, the source index shifts
                // back by toDest, and the mask index is relative to dstX and dstY, so mask pixel
                // (0,0) lies on the destination origin.
                int srcix = ((y-toDestY) * srcStride) + (dx1-toDestX);
                int dstix = (y * dstStride) + (dx1);
                int maskix = ((y - dstY) * maskStride) + (dx1-dstX);

                for( int x = dx1; x < dx2; x++ )
                {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int sa = 0;

                    final int faDivR = (mv & 0x000000FF);
                    final int faDivG = (mv & 0x0000FF00 ) >>> 8;
                    final int faDivB = (mv & 0x00FF0000 ) >>> 16;

                    // With sa 0, each factor is 0 when its mask channel is nonzero and 255 after
                    // the clamp when the channel is 0, so faDivR * faR is 0 in both cases.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (sa) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (sa) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (sa) / faDivB;
                    if( faR > 255 ) faR = 255;
                    if( faG > 255 ) faG = 255;
                    if( faB > 255 ) faB = 255;

                    final int fbDiv = 255;
                    // fbDiv cancels out, leaving 255 minus the mask channel: mask 128 gives 127
                    // and mask 0 gives 255.
                    int fbR = (fbDiv * (255 - (mv & 0x000000FF))) / fbDiv;
                    int fbG = (fbDiv * (255 - ((mv & 0x0000FF00 ) >>> 8))) / fbDiv;
                    int fbB = (fbDiv * (255 - ((mv & 0x00FF0000 ) >>> 16))) / fbDiv;
                    if( fbR > 255 ) fbR = 255;
                    if( fbG > 255 ) fbG = 255;
                    if( fbB > 255 ) fbB = 255;

                    // Source red is in bits 16-23, destination red in the low byte. With mask 0
                    // both factors are 255, but the source weighted by that mask is 0, so source
                    // 200 and destination 100 give 100.
                    int dr = (((sv & 0x00FF0000) >>> 16) * faDivR * faR / 255 + (dv & 0x000000FF) * fbR + 127) / 255;
                    if( dr > 255 ) dr = 255;
                    // For green with destination 100 and mask 128, (100*127 + 127)/255 gives 50;
                    // the +127 rounds to nearest.
                    int dg = (((sv & 0x0000FF00) >>> 8) * faDivG * faG / 255 + ((dv & 0x0000FF00) >>> 8) * fbG + 127) / 255;
                    if( dg > 255 ) dg = 255;
                    int db = ((sv & 0x000000FF) * faDivB * faB / 255 + ((dv & 0x00FF0000) >>> 16) * fbB + 127) / 255;
                    if( db > 255 ) db = 255;

                    // Blue goes to bits 16-23 and red to the low byte, matching the destination
                    // layout; bits 24-31 of the old pixel are not carried over.
                    dstRawStorage[dstix] = db<<16 | dg<<8 | dr;
                    dstix++;
                    srcix++;
                    maskix++;
                }
            }
        }
    }
}
