package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Composes PictOpDisjointAtop for an r8g8b8 destination with a component alpha mask. Each
 * destination component inside the clip is scaled by 255 minus the source alpha times the matching
 * mask component, and only the destination surface is written.
 */
public class ComposeDisjointAtop implements IComposer
{
    private final BufferedImage maskImage;

    /**
     * Creates a new compose disjoint.
     *
     * @param maskImage the mask image
     */
    public ComposeDisjointAtop( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination storage must be an int[] with one packed pixel per element, and
        // dstStride counts elements per row.
        int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast needs a mask backed by an int buffer, or it throws ClassCastException. Mask
        // rows are indexed with the image width as their stride.
        int[] maskRawStorage = ( ( DataBufferInt ) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        if( dstClipOnSurface == null )
        {
            // A null clip means the whole drawable extents are composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // The single source pixel is the source alpha, and each channel's source alpha is it times
        // that mask channel (rounded x*y/255), which the loop folds into the mask value.
        final int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;
        for( Box box: dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            int x;
            int y;
            int dstix;
            int maskix;
            int dv;
            int mv;

            for( y = dy1; y < dy2; y++ )
            {
                dstix = ( y * dstStride ) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY). For example, with dstX
                // 10, dstY 5 and mask width 20, pixel (12, 7) gives maskix 2 * 20 + 2 = 42. Every
                // clip box must lie inside the mask, or the read goes out of bounds or into the
                // wrong row.
                maskix = ( ( y - dstY ) * maskStride ) + ( dx1 - dstX );
                for( x = dx1; x < dx2; x++ )
                {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    //fa per component: a zero mask component yields the maximum value,
                    //otherwise the quotient is computed from the mask component.
                    int faDivR = ( ( mv >>> 16 ) & 0xff );
                    int faDivG = ( ( mv >>> 8 ) & 0xff );
                    int faDivB = ( mv & 0xff );
                    // The zero check keeps the division from throwing ArithmeticException.
                    int faR = ( faDivR == 0 ) ? Integer.MAX_VALUE : ( 0 / faDivR );
                    int faG = ( faDivG == 0 ) ? Integer.MAX_VALUE : ( 0 / faDivG );
                    int faB = ( faDivB == 0 ) ? Integer.MAX_VALUE : ( 0 / faDivB );

                    //Values above 255 become 0, otherwise the value is inverted.
                    faR = ( faR > 255 ) ? 0 : 255 - faR;
                    faG = ( faG > 255 ) ? 0 : 255 - faG;
                    faB = ( faB > 255 ) ? 0 : 255 - faB;


                    //fb per component: 255 minus the mask component, in the 0-255 range
                    int fbDiv = 0xff;
                    int fbR = ( ( fbDiv * ( 0xff - ( ( mv >>> 16 ) & 0xff ) ) ) / fbDiv );
                    int fbG = ( ( fbDiv * ( 0xff - ( ( mv >>> 8 ) & 0xff ) ) ) / fbDiv );
                    int fbB = ( ( fbDiv * ( 0xff - ( mv & 0xff ) ) ) / fbDiv );

                    //Clamp to 255
                    fbR = ( fbR > 0xff ) ? 0xff : fbR;
                    fbG = ( fbG > 0xff ) ? 0xff : fbG;
                    fbB = ( fbB > 0xff ) ? 0xff : fbB;

                    //Scales each destination component by fb.
                    //Adding 127 before dividing by 255 rounds to the closest int.
                    int dr = ( ( ( dv >>> 16 ) & 0xff ) * fbR + 127 ) / 255;
                    int dg = ( ( ( dv >>> 8 ) & 0xff ) * fbG + 127 ) / 255;
                    int db = ( ( dv & 0xff ) * fbB + 127 ) / 255;

                    // Each result is at most 255, so the three bytes never overlap, and the top
                    // byte is always written as 0.
                    dstRawStorage[dstix] = ( dr << 16 ) | ( dg << 8 ) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
