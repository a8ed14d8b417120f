/*
 * Clears every destination pixel inside the clip to zero, black in all three channels, whatever
 * the source, mask or old destination hold. The clip is walked box by box and row by row over the
 * surface's int storage, and a null clip means the drawable's whole extents.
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
 * fa:      min(Ab / (As * ca), 1)
 * fb:      0
 * PDF Ad:  Ab * k
 * PDF Cd:  Ab * k * Cs
 * Intel Ad:Ab * min((As * ca) / Ab, 1)
 * Intel Cd:Ab * min((As * ca) / Ab, 1) * Cs
 * </pre>
 */
public class ComposeConjointIn
    implements IComposer
{

    /**
     * Mask image supplied at construction; its int data is addressed with its width as row stride.
     */
    private final BufferedImage maskImage;


    public ComposeConjointIn( BufferedImage maskImage )
    {
        this.maskImage = maskImage;
    }


    /**
     * Writes zero into the destination surface's int storage for each pixel the clip covers;
     * srcPicture, srcX and srcY do not affect the result.
     */
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
        int dstY )
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = ( int[] ) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        DataBufferInt buffer = ( DataBufferInt ) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = buffer.getData();
        final int maskStride = maskImage.getWidth();

        if ( dstClipOnSurface == null ) {
            // Without a clip the whole drawable is covered, so the entire surface is cleared.
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }
        for ( Box box : dstClipOnSurface ) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for ( int y = dy1; y < dy2; y++ ) {
                // Row start in the surface is y*stride+dx1, with the stride counted in ints.
                int dstix = ( y * dstStride ) + dx1;
                int maskix = ( ( y - dstY ) * maskStride ) + ( dx1 - dstX );
                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ ) {
                    final int mv = maskRawStorage[maskix];
                    // Zero also clears the top byte, so the pixel becomes 0x000000.
                    dstRawStorage[dstix] = 0;
                }
            }
        }
    }

}
