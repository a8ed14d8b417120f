/*
 * Combines one source alpha byte and a component-alpha mask with an a8r8g8b8 destination in place,
 * for each pixel inside the clip. compose reads the source byte once, uses the drawable's extents
 * when the clip is null, and walks each clip box row by row with the destination and mask indices
 * moving together. Two factor sets are computed, each clamped to 255: fa divides 255 minus dA by a
 * coverage term, and fb divides the remaining source coverage by dA. The alpha channel adds a
 * source term scaled by faA to the destination term, while the color channels use only fb.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * pixman based (pixman-combine-component-alpha.c) composition operator.
 */
public class ComposeDisjointXor implements IComposer
{
    /**
     * Component-alpha mask, read as DataBufferInt pixels with its width as the row stride. Its
     * pixel (0,0) corresponds to destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                         int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        byte sv = srcRawStorage[ 0 ];

        int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for( int y=dy1; y<dy2; y++ )
            {
                int dstix = y * dstStride + dx1;
                // The mask position is the destination position minus (dstX, dstY). Clip boxes
                // must lie inside the mask at that offset.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for( int x=dx1; x<dx2; x++ )
                {
                    int dv = dstRawStorage[ dstix ];
                    int mv = maskRawStorage[ maskix ];

                    // fa_a is converted from source alpha and maskRawStorage(argb)
                    int faDivA = ((sv & 0xFF) * (mv >>> 24) + 127) / 255;
                    // The color divisors are the raw mask channels, without the source alpha that
                    // faDivA includes.
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8 ) & 0xff;
                    int faDivB = mv & 0xff;

                    // faA is (255 - dA) * 255 / (sA * mask alpha). A zero divisor yields
                    // Integer.MAX_VALUE, which the clamp turns into 255.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : ( ( (255-( (dv >>> 24)       )) * 255 ) / faDivA);
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : ( ( (255-( (dv >>> 24)       )) * 255 ) / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : ( ( (255-( (dv >>> 24)       )) * 255 ) / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : ( ( (255-( (dv >>> 24)       )) * 255 ) / faDivB);

                    // Example: dA 0 with sA and mask alpha both 255 gives 255 * 255 / 255 = 255,
                    // while dA 128 gives 127.
                    if( faA > 255 ) { faA = 255; }
                    if( faR > 255 ) { faR = 255; }
                    if( faG > 255 ) { faG = 255; }
                    if( faB > 255 ) { faB = 255; }

                    // fb(a/r/g/b) derived from source alpha, maskRawStorage and dest alpha
                    int fbDiv = dv >>> 24;
                    // fb is (255 - sA * mask channel) * 255 / dA. A zero dA yields
                    // Integer.MAX_VALUE, clamped to 255 so the destination channel is kept.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ( ( (255 - ((sv & 0xFF) * ( (mv >>> 24)       ) + 127) / 255) * 255 ) / fbDiv);
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ( ( (255 - ((sv & 0xFF) * ( (mv >>> 16) & 0xff) + 127) / 255) * 255 ) / fbDiv);
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ( ( (255 - ((sv & 0xFF) * ( (mv >>> 8 ) & 0xff) + 127) / 255) * 255 ) / fbDiv);
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ( ( (255 - ((sv & 0xFF) * ( (mv       ) & 0xff) + 127) / 255) * 255 ) / fbDiv);

                    // Example: sA 255, mask channel 128 and dA 255 give 127. Mask channel 0 with
                    // dA 100 gives 650, which is clamped to 255.
                    if( fbA > 255 ) { fbA = 255; }
                    if( fbR > 255 ) { fbR = 255; }
                    if( fbG > 255 ) { fbG = 255; }
                    if( fbB > 255 ) { fbB = 255; }

                    // set dest (a/r/g/b), note composite opacity is ( fa_a * sA * mA ) + ( fb_a *
                    // dA )
                    int da = ( ( (((0xff & sv) * (mv >>> 24) + 127) / 255) * faA + (0xff & (dv >>> 24)) * fbA + 0x7f ) /  0xff);
                    // The two products can add up to more than 255 * 255, so da is clamped to 8
                    // bits. Example: sA, mA and dA all 255 give faA 0 and fbA 0, so da is 0. With
                    // dA 0, faA is 255 and da is 255.
                    if( da > 255 ) {da = 255;}

                    // Color channels only shrink or stay the same, because each is the destination
                    // channel times fb / 255 with fb at most 255.
                    int dr = ( ( (0xff & (dv >>> 16)) * fbR + 0x7f ) /  0xff);
                    int dg = ( ( (0xff & (dv >>>  8)) * fbG + 0x7f ) /  0xff);
                    int db = ( ( (0xff & (dv       )) * fbB + 0x7f ) /  0xff);

                    dstRawStorage[ dstix ] = da << 24 | dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
