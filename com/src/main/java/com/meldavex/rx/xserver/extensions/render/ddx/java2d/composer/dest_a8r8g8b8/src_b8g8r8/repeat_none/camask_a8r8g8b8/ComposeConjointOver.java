package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 * This class implements the main compositing loop for the java2d render implementation.
 * It composes directly into the surface buffers of the source and destination drawables.
 *
 */
public class ComposeConjointOver implements IComposer {

    /**
     * The component-alpha mask. Each of its four 8-bit channels serves as the source alpha for the
     * matching destination channel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver( BufferedImage maskImage ) {
        this.maskImage = maskImage;
    }

    /**
     * Compose the source picture onto the destination drawing surface through the component alpha mask.
     * @param srcPicture From which we get the data to compose.
     * @param dstPicture The picture representing the drawing surface that we compose to.
     * @param dstClipOnSurface Optional (nullable) region that we compose to (if a value is given).
     * @param srcX X location of the source data.
     * @param srcY Y location of the source data.
     * @param dstX X location where the source is composed.
     * @param dstY Y location where the source is composed.
     */
    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY ) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires an int-backed destination surface; any other storage type throws
        // ClassCastException here.
        int[] dstRasterStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        surfaceBuffer = srcOwner.getBuffer();
        int[] srcRasterStorage = (int[]) surfaceBuffer.getRawStorage();
        int srcStride = surfaceBuffer.getStorageStride();

        // The mask must be int-packed (DataBufferInt). maskStride below assumes its rows have no
        // padding beyond the image width.
        DataBufferInt maskDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRasterStorage = maskDataBuffer.getData();
        int maskStride = maskImage.getWidth();


        // A null clip means the whole destination drawable.
        if ( dstClipOnSurface == null ) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // If the src X/Y is negative, let's adjust for that as we're going to include it in our iteration and we don't
        // want to be looking at array indices below 0.
        if ( srcX < 0 ) {
            // Dst is shifted by the same amount so source and destination pixels stay paired. For
            // example, srcX -3 with dstX 10 becomes srcX 0 with dstX 13. This must run before
            // dstXOrigin is computed.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if ( srcY < 0 ) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        Point contentTranslation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        // The source extent includes the surface translation, so the clamping below works against
        // the translated size.
        int srcWidth = contentTranslation.x + srcPicture.getDrawable().getWidth();
        int srcHeight = contentTranslation.y + srcPicture.getDrawable().getHeight();

        // Translation factor for getting the dest coords into the src coords.
        int dstXOrigin = dstX - srcX;
        int dstYOrigin = dstY - srcY;

        for ( Box clip : dstClipOnSurface ) {
            int clipX = clip.getX1();
            int clipY = clip.getY1();
            int clipX2 = clip.getX2();
            int clipY2 = clip.getY2();

            // Limit the region to the source extents (in the dst's coordinate system)
            if ( clipX < srcX + dstXOrigin ) clipX = srcX + dstXOrigin;
            if ( clipY < srcY + dstYOrigin ) clipY = srcY + dstYOrigin;
            // A box wholly outside the source ends with clipX >= clipX2 or clipY >= clipY2, so its
            // loops never run. Nothing clamps to the dst or mask size, so boxes must already fit
            // those arrays.
            if ( clipX2 > srcWidth + dstXOrigin ) clipX2 = srcWidth + dstXOrigin;
            if ( clipY2 > srcHeight + dstYOrigin ) clipY2 = srcHeight + dstYOrigin;

            for ( int y = clipY; y < clipY2; ++y ) {
                int srcIdx = ( ( y - dstYOrigin ) * srcStride ) + ( clipX - dstXOrigin );
                int dstIdx = ( y * dstStride ) + clipX;
                // The mask is addressed relative to dstX/dstY after the adjustment above.
                int maskIdx = ( ( y - dstY ) * maskStride ) + ( clipX - dstX );

                for ( int x = clipX; x < clipX2; ++x ) {
                    int sv = srcRasterStorage[ srcIdx ];
                    int dv = dstRasterStorage[ dstIdx ];
                    int mv = maskRasterStorage[ maskIdx ];

                    int fbDiv = dv >>> 24;
                    // This is the conjoint OVER destination factor: the mask channel over the
                    // destination alpha, scaled to 0..255. A zero destination alpha yields
                    // MAX_VALUE, which the step below turns into 0. For example, mask 100 with dst
                    // alpha 200 gives 255*100/200 = 127, so fb = 128.
                    int fbA = ( fbDiv == 0 ) ? Integer.MAX_VALUE : 255 * ( mv >>> 24 ) / fbDiv;
                    int fbR = ( fbDiv == 0 ) ? Integer.MAX_VALUE : 255 * ( ( mv >>> 16 ) & 0xFF ) / fbDiv;
                    int fbG = ( fbDiv == 0 ) ? Integer.MAX_VALUE : 255 * ( ( mv >>> 8 ) & 0xFF ) / fbDiv;
                    int fbB = ( fbDiv == 0 ) ? Integer.MAX_VALUE : 255 * ( mv & 0xFF ) / fbDiv;

                    // The terms of the blend equation are reduced to small integers to perform the calculations.
                    // This also means we have to adjust to 255 terms: a term above 255 becomes 0, otherwise 255 - term.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // The source factor is 255 and the source alpha is the mask alpha. Adding 127
                    // before dividing by 255 rounds to nearest, and the clamp keeps alpha in 8
                    // bits.
                    int da = ( ( ( mv >>> 24 ) * 255 ) + ( dv >>> 24 ) * fbA + 127 ) / 255;
                    if ( da > 255 ) da = 255;
                    // The source is B8G8R8, with red in the low byte and blue in bits 16-23, the
                    // reverse of the destination. Each source channel is scaled by its mask
                    // channel.
                    int dr = ( ( sv & 0xFF ) * ( ( mv >>> 16 ) & 0xFF ) + ( dv >>> 16 & 0xFF ) * fbR + 127 ) / 255;
                    if ( dr > 255 ) dr = 255;
                    int dg = ( ( ( ( sv >>> 8 ) & 0xFF ) * ( ( mv >>> 8 ) & 0xFF ) ) + ( dv >>> 8 & 0xFF ) * fbG + 127 ) / 255;
                    if ( dg > 255 ) dg = 255;
                    int db = ( ( ( ( sv >>> 16 ) & 0xFF ) * ( mv & 0xFF ) ) + ( dv & 0xFF ) * fbB + 127 ) / 255;
                    if ( db > 255 ) db = 255;

                    // Pack the result as A8R8G8B8.
                    dstRasterStorage[ dstIdx ] = ( da << 24 ) | ( dr << 16 ) | ( dg << 8 ) | db;

                    ++srcIdx;
                    ++dstIdx;
                    ++maskIdx;
                }
            }
        }
    }

}
