/*
 * Blends an R8G8B8 source into an A8R8G8B8 destination buffer in place using the Atop rule. Each
 * colour channel is weighted by its own channel of a B8G8R8 component mask. The constructor fixes
 * the mask image. compose maps source coordinates to destination coordinates by a constant offset
 * and clips each destination clip box to the source extent. It then walks each box row by row,
 * advancing the source, destination and mask indexes together one pixel at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

/**
 * Atop compositing operation with surface views as src and dst and component alpha mask.<br>
 * fa=Da, fb=1-Aa<br>
 * 
 * dstRGB = srcRGB * Aa * Da + dstRGB * (1 - Aa) <br>
 * dstA = Da
 */
public class ComposeAtop implements IComposer
{
    /**
     * Component mask whose origin sits at (dstX, dstY). Its int pixels hold red in the low byte,
     * green in bits 8-15 and blue in bits 16-23.
     */
    private final BufferedImage maskImage;


    public ComposeAtop( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }


    /**
     * Writes results straight into the destination surface array. Clip boxes are treated as
     * destination storage coordinates, since dstix is only y * dstStride + x.
     */
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int dstRawStorage[] = ( int[] ) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = ( int[] ) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ( ( DataBufferInt ) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth(); // stride is exactly width for mask pictures

        // With no clip region, the whole destination drawable extent is composed.
        if ( dstClipOnSurface == null )
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // A negative source origin is moved to 0 and the destination origin is shifted by the same
        // amount. For example, srcX = -3 and dstX = 10 become srcX = 0 and dstX = 13, so the
        // source column dx1 - toDestX is never negative.
        if ( srcX < 0 )
        {
            dstX = dstX - srcX;
            srcX = 0;
        }

        if ( srcY < 0 )
        {
            dstY = dstY - srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset that maps source coordinates to destination coordinates
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for ( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // srcX + toDestX equals dstX, so the left and top clamps stop a box from starting
            // before the destination origin. The right and bottom clamps end it at the translated
            // far edge of the source. A box that ends up empty makes the row loop run zero times.
            if ( dx1 < srcX + toDestX )
            {
                dx1 = srcX + toDestX;
            }

            if ( dy1 < srcY + toDestY )
            {
                dy1 = srcY + toDestY;
            }

            if ( dx2 > srcX2 + toDestX )
            {
                dx2 = srcX2 + toDestX;
            }

            if ( dy2 > srcY2 + toDestY )
            {
                dy2 = srcY2 + toDestY;
            }

            for ( int y = dy1; y < dy2; y++ )
            {
                int srcix = ( y - toDestY ) * srcStride + ( dx1 - toDestX );
                int dstix = ( y ) * dstStride + ( dx1 );
                // The mask is indexed relative to (dstX, dstY) rather than through toDest, so mask
                // column 0 lines up with dstX.
                int maskix = ( y - dstY ) * maskStride + ( dx1 - dstX );

                for ( int x = dx1; x < dx2; x++ )
                {
                    int sv = srcRawStorage[ srcix ];
                    int dv = dstRawStorage[ dstix ];
                    int mv = maskRawStorage[ maskix ];

                    int fa, fbA;
                    // Source pixels are R8G8B8, so the top byte of sv is never read; only the
                    // destination alpha Da feeds fa.
                    fa = dv >>> 24; // Da
                    fbA = 0;
                    int fbR, fbG, fbB;
                    // Each fb channel is 255 minus that channel's mask coverage. For example, a
                    // red mask byte of 128 keeps 127/255 of the destination red.
                    fbR = 0xff - ( mv & 0xff );
                    fbG = 0xff - ( ( mv >>> 8 ) & 0xff );
                    fbB = 0xff - ( ( mv >>> 16 ) & 0xff );

                    // dstA = Da
                    int da = ( 0xff * fa + ( dv >>> 24 ) * fbA + 0x7f ) / 0xff;
                    // Because fbA is 0, the sum above is (255 * Da + 127) / 255, which is exactly
                    // Da, so destination alpha passes through unchanged.
                    da = da > 0xff ? 0xff : da;

                    // Source red is scaled first by the red mask byte and then by Da, then
                    // destination red times fbR is added. Adding 0x7f before each division by 0xff
                    // rounds to nearest. Example: srcR 200, mask 128, Da 255, dstR 100 gives
                    // (25727 / 255 = 100) * 255 + 100 * 127 = 38200, then 38327 / 255 = 150.
                    int dr = ( ( ( ( ( sv >>> 16 ) & 0xff ) * ( mv & 0xff ) + 0x7f ) / 0xff ) * fa + ( ( dv >>> 16 ) & 0xff ) * fbR + 0x7f ) / 0xff;
                    dr = dr > 0xff ? 0xff : dr;

                    int dg = ( ( ( ( ( sv >>> 8 ) & 0xff ) * ( ( mv >>> 8 ) & 0xff ) + 0x7f ) / 0xff ) * fa + ( ( dv >>> 8 ) & 0xff ) * fbG + 0x7f ) / 0xff;
                    dg = dg > 0xff ? 0xff : dg;

                    int db = ( ( ( ( sv & 0xff ) * ( ( mv >>> 16 ) & 0xff ) + 0x7f ) / 0xff ) * fa + ( dv & 0xff ) * fbB + 0x7f ) / 0xff;
                    db = db > 0xff ? 0xff : db;

                    // Repacks the channels in the destination's A8R8G8B8 order.
                    dstRawStorage[ dstix ] = ( ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db );

                    // All three indexes advance one int per pixel. Row starts are recomputed from
                    // each buffer's own stride, so the three buffers may have different row
                    // widths.
                    srcix++;
                    dstix++;
                    maskix++;

                }
            }
        }

    }
}
