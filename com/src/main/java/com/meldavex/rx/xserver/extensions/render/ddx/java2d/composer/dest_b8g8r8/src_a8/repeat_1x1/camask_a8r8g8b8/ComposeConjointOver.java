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
 * fa:      1
 * fb:      max(1 - (As * ca) / Ab, 0)
 * PDF Ad:  Ab + Ad * max(1 - k, 0)
 * PDF Cd:  Ab * Cs + Ad * max(1 - k, 0) * Cd
 * Intel Ad:Ab + Ad * min((1 - (As * ca)) / Ab, 1)
 * Intel Cd:Ab * Cs + (Ad * min((1 - (As * ca)) / Ab, 1)) * Cd
 * </pre>
 */
public class ComposeConjointOver
    implements IComposer
{

    private final BufferedImage maskImage;


    public ComposeConjointOver( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }


    /**
     * Scales each destination channel by the inverse of the matching mask channel times the
     * source alpha. No source colour is added; only the source alpha is read.
     */
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
        int dstY )
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires an int-packed mask image whose rows are exactly its width.
        DataBufferInt buffer = ( DataBufferInt ) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = buffer.getData();
        final int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

        // A null clip means the whole drawable.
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
                // Mask pixel (0,0) sits at destination (dstX, dstY). The clip must stay inside the
                // mask's area.
                int maskix = ( ( y - dstY ) * maskStride ) + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ ) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    int fb;

                    // With fb at 0xff each product divides back exactly to its scaled mask byte.
                    fb = 0xff;
                    int fbR = ( fb * ( (sa * (( mv >>> 16 ) & 0xff) + 127) / 255 ) ) / 255;
                    int fbG = ( fb * ( (sa * (( mv >>> 8 ) & 0xff) + 127) / 255 ) ) / 255;
                    int fbB = ( fb * ( (sa * (mv & 0xff) + 127) / 255 ) ) / 255;

                    // Inverts each factor, so mask 255 under an opaque source clears the channel
                    // and mask 0 keeps it. For example, destination 200 under mask 128 and an
                    // opaque source becomes (200*127+127)/255 = 100.
                    fbR = ( fbR > 255 ) ? 0 : 0xff - fbR;
                    fbG = ( fbG > 255 ) ? 0 : 0xff - fbG;
                    fbB = ( fbB > 255 ) ? 0 : 0xff - fbB;

                    // dst as color is as mask
                    int dr = ( ( ( dv & 0xff ) * fbR ) + 127 ) / 255;         // 255 is fd constant
                    // Mask bits 16–23 scale the destination's low byte, pairing channels by name
                    // across the two byte orders.
                    int dg = ( ( ( ( dv >>> 8 ) & 0xff ) * fbG ) + 127 ) / 255;
                    int db = ( ( ( ( dv >>> 16 ) & 0xff ) * fbB ) + 127 ) / 255;
                    // Bits 24–31 of the stored pixel are always 0.
                    dstRawStorage[dstix] = ( db << 16 ) | ( dg << 8 ) | dr;
                }
            }
        }
    }

}
