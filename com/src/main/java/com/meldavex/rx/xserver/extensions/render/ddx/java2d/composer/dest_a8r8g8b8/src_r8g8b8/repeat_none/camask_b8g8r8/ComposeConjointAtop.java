/*
 * Blends an R8G8B8 source into an A8R8G8B8 destination buffer in place using the conjoint Atop
 * rule. The blend factors are the ratios between destination alpha and per-channel coverage from a
 * B8G8R8 component mask. The constructor fixes the mask image. compose maps source coordinates to
 * destination coordinates by a constant offset and clips each destination clip box to the source
 * extent. For each pixel in a box, it computes per-channel factors in 8-bit fixed point, with 255
 * standing for 1, and writes the blended pixel back over the destination.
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
 * ConjointAtop compositing operation with surface views as src and dst and component alpha mask.<br>
 * 
 *  fa=min(1, Da/Aa), fb=max(0, 1-Aa/Da)<br>
 * 
 * dstRGB = srcRGB * Aa * fa + dstRGB * fb <br>
 * dstA = srcA * fa + dstA * fb
 */
public class ComposeConjointAtop implements IComposer
{
    /**
     * Component mask whose origin sits at (dstX, dstY). Its int pixels hold red in the low byte,
     * green in bits 8-15 and blue in bits 16-23.
     */
    private final BufferedImage maskImage;


    public ComposeConjointAtop( BufferedImage maskImage )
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
            // far edge of the source. A box that ends up empty runs zero rows.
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

                    // These are the divisors for fa = Da / Aa. The alpha channel takes a coverage
                    // of 255, and each colour channel takes its own mask byte.
                    int faDivA, faDivR, faDivG, faDivB;
                    faDivA = 0xff; // Aa -- 0xff
                    faDivR = ( mv & 0xff );
                    faDivG = ( ( mv >>> 8 ) & 0xff );
                    faDivB = ( ( mv >>> 16 ) & 0xff );

                    int faA, faR, faG, faB;
                    // The ratios truncate toward zero. A zero mask byte gives Integer.MAX_VALUE,
                    // which the clamp turns into 255. That does not affect the result, because the
                    // source term is also multiplied by that zero mask byte. faA is 255 * Da /
                    // 255, which is just Da.
                    faA = 0xff * ( dv >>> 24 ) / faDivA;
                    faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff * ( dv >>> 24 ) / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff * ( dv >>> 24 ) / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff * ( dv >>> 24 ) / faDivB;

                    // min(1, faR)
                    faA = faA > 0xff ? 0xff : faA;
                    faR = faR > 0xff ? 0xff : faR;
                    faG = faG > 0xff ? 0xff : faG;
                    faB = faB > 0xff ? 0xff : faB;

                    // fb = 1 - Aa / Da uses the ratio 255 * mask / Da. A Da of 0 is sent to
                    // Integer.MAX_VALUE instead of dividing.
                    int fbDiv = ( dv >>> 24 ); // Da
                    // Aa is 255 for alpha, so 65025 / Da is at least 255 for any Da from 1 to 255.
                    // fbA therefore always ends as 0 below, and so does a Da of 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 0xff * 0xff / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : 0xff * ( mv & 0xff ) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : 0xff * ( ( mv >>> 8 ) & 0xff ) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : 0xff * ( ( mv >>> 16 ) & 0xff ) / fbDiv;

                    // zero when Aa > Da OR Da == 0
                    fbA = fbA > 0xff ? 0 : 0xff - fbA;
                    // Example: Da 200 and red mask 100 give fbR = 25500 / 200 = 127, so 128 of the
                    // destination red is kept.
                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    int da = ( 0xff * faA + ( dv >>> 24 ) * fbA + 0x7f ) / 0xff;
                    // The source alpha term is 0xff * faA, since the source carries no alpha byte.
                    // With fbA 0 and faA equal to Da, da is (255 * Da + 127) / 255 = Da, so
                    // destination alpha is unchanged. When Da is 0, every colour term is zero and
                    // the pixel is written as 0.
                    da = da > 0xff ? 0xff : da;

                    // Example: srcR 200, red mask 100, Da 200, dstR 100. faR = 51000 / 100 = 510,
                    // clamped to 255, and fbR = 128. The masked source is 20127 / 255 = 78, and 78
                    // * 255 + 100 * 128 = 32690, so (32690 + 127) / 255 = 128.
                    int dr = ( ( ( ( ( sv >>> 16 ) & 0xff ) * ( mv & 0xff ) + 0x7f ) / 0xff ) * faR + ( ( dv >>> 16 ) & 0xff ) * fbR + 0x7f ) / 0xff;
                    dr = dr > 0xff ? 0xff : dr;

                    int dg = ( ( ( ( ( sv >>> 8 ) & 0xff ) * ( ( mv >>> 8 ) & 0xff ) + 0x7f ) / 0xff ) * faG + ( ( dv >>> 8 ) & 0xff ) * fbG + 0x7f ) / 0xff;
                    dg = dg > 0xff ? 0xff : dg;

                    int db = ( ( ( ( sv & 0xff ) * ( ( mv >>> 16 ) & 0xff ) + 0x7f ) / 0xff ) * faB + ( dv & 0xff ) * fbB + 0x7f ) / 0xff;
                    db = db > 0xff ? 0xff : db;

                    // Repacks the channels in the destination's A8R8G8B8 order.
                    dstRawStorage[ dstix ] = ( ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db );

                    // All three indexes advance one int per pixel. Row starts are recomputed from
                    // each buffer's own stride.
                    srcix++;
                    dstix++;
                    maskix++;

                }
            }
        }

    }
}
