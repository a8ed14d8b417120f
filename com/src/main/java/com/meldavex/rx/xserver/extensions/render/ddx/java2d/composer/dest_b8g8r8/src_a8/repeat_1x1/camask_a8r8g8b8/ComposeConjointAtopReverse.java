/*
 * Multiplies each 24-bit destination pixel inside a clip by a per-channel factor and writes the
 * result back into the destination surface's int storage. Each factor is built from one a8 source
 * alpha and the matching channel of an a8r8g8b8 mask image. The mask image is held from
 * construction and indexed relative to the operation's destination origin. The source contributes
 * only its first byte. A null clip widens the work to the drawable's extents, and each clip box is
 * walked row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * ComponentAlpha Src:A8         Mask:A8R8G8B8 Dest:24
 * <pre>
 * fb:      ca
 * </pre>
 */
public class ComposeConjointAtopReverse
    implements IComposer
{

    /**
     * Mask whose pixels line up with the destination starting at (dstX, dstY); its row stride is
     * taken as its width, so its int data must hold rows with no padding.
     */
    private final BufferedImage maskImage;


    public ComposeConjointAtopReverse( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }


    /**
     * Scales each destination channel inside the clip by the matching mask channel times the
     * source alpha. Only the single source pixel is read; srcX and srcY are not.
     */
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
        int dstY )
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires an int-backed surface; dstStride counts ints per row, so a pixel sits
        // at y*stride+x.
        final int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // getData returns a copy of the image as a Raster, so the reads here see the mask as it
        // was at this call.
        DataBufferInt buffer = ( DataBufferInt ) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = buffer.getData();
        final int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

        if ( dstClipOnSurface == null ) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        for ( Box box : dstClipOnSurface ) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for ( int y = dy1; y < dy2; y++ ) {
                int dstix = ( y * dstStride ) + dx1;
                // The mask offset is the destination position minus the destination origin; for
                // example, stride 20, dstX 10, dstY 3, dx1 12 and y 5 give (5-3)*20+(12-10)=42.
                int maskix = ( ( y - dstY ) * maskStride ) + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ ) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    int fb;
                    int faDivR = ( mv >>> 16 ) & 0xff;
                    int faDivG = ( mv >>> 8 ) & 0xff;
                    int faDivB = mv & 0xff;
                    int faR = ( faDivR == 0 ) ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = ( faDivG == 0 ) ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = ( faDivB == 0 ) ? Integer.MAX_VALUE : 255 * 255 / faDivB;
                    faR = ( faR > 255 ) ? 0 : 0xff - faR;
                    faG = ( faG > 255 ) ? 0 : 0xff - faG;
                    faB = ( faB > 255 ) ? 0 : 0xff - faB;

                    // With fb at 255 each factor equals its mask byte times the source alpha, so it
                    // stays in 0..255.
                    fb = 255;
                    // Rounded product: sa 255 with mask red 128 gives (32640+127)/255=128, and fb
                    // 255 keeps it at 128.
                    int fbR = ( fb * ( (sa * (( mv >>> 16 ) & 0xff) + 127) / 255 ) ) / 255;
                    int fbG = ( fb * ( (sa * (( mv >>> 8 ) & 0xff) + 127) / 255 ) ) / 255;
                    int fbB = ( fb * ( (sa * (mv & 0xff) + 127) / 255 ) ) / 255;
                    if ( fbR > 255 ) {
                        fbR = 255;
                    }
                    if ( fbG > 255 ) {
                        fbG = 255;
                    }
                    if ( fbB > 255 ) {
                        fbB = 255;
                    }

                    // dst as color is as mask
                    int dr = ( ( ( dv & 0xff ) * fbR ) + 127 ) / 255;         // 255 is fd constant
                    int dg = ( ( ( ( dv >>> 8 ) & 0xff ) * fbG ) + 127 ) / 255;
                    int db = ( ( ( ( dv >>> 16 ) & 0xff ) * fbB ) + 127 ) / 255;
                    // Repacking writes only 24 bits, so the top byte of each destination int ends
                    // up zero.
                    dstRawStorage[dstix] = ( db << 16 ) | ( dg << 8 ) | dr;
                }
            }
        }
    }

}
