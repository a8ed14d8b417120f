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
public class ComposeConjointXor implements IComposer {

    /**
     * The component-alpha mask. Its channels feed both the source and the destination factors.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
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
        // The cast requires an int-backed destination surface; other storage types throw
        // ClassCastException.
        int[] dstRasterStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        surfaceBuffer = srcOwner.getBuffer();
        int[] srcRasterStorage = (int[]) surfaceBuffer.getRawStorage();
        int srcStride = surfaceBuffer.getStorageStride();

        // The mask must be int-packed (DataBufferInt), and maskStride assumes rows without
        // padding.
        DataBufferInt maskDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        int[] maskRasterStorage = maskDataBuffer.getData();
        int maskStride = maskImage.getWidth();


        // A null clip composes over the whole destination drawable.
        if ( dstClipOnSurface == null ) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        // If the src X/Y is negative, let's adjust for that as we're going to include it in our iteration and we don't
        // want to be looking at array indices below 0.
        if ( srcX < 0 ) {
            // Dst is shifted by the same amount so pixels stay paired. For example, srcX -3 with
            // dstX 10 becomes srcX 0 with dstX 13. This must precede the dstXOrigin computation.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if ( srcY < 0 ) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        Point contentTranslation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        // The source extent includes the surface translation.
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
            if ( clipX2 > srcWidth + dstXOrigin ) clipX2 = srcWidth + dstXOrigin;
            // Boxes outside the source end with an empty range and are skipped. Boxes must already
            // fit the destination and mask arrays.
            if ( clipY2 > srcHeight + dstYOrigin ) clipY2 = srcHeight + dstYOrigin;

            for ( int y = clipY; y < clipY2; ++y ) {
                int srcIdx = ( ( y - dstYOrigin ) * srcStride ) + ( clipX - dstXOrigin );
                int dstIdx = ( y * dstStride ) + clipX;
                // Mask coordinates are relative to the adjusted dstX/dstY.
                int maskIdx = ( ( y - dstY ) * maskStride ) + ( clipX - dstX );

                for ( int x = clipX; x < clipX2; ++x ) {
                    int sv = srcRasterStorage[ srcIdx ];
                    int dv = dstRasterStorage[ dstIdx ];
                    int mv = maskRasterStorage[ maskIdx ];

                    int faDivA = mv >>> 24;
                    int faDivR = ( mv >>> 16 ) & 0xFF;
                    int faDivG = ( mv >>> 8 ) & 0xFF;
                    int faDivB = ( mv & 0xFF );

                    // This is the conjoint XOR source factor: the destination alpha over the mask
                    // channel, scaled to 0..255. A zero mask channel gives MAX_VALUE, so the
                    // factor becomes 0.
                    int faA = ( faDivA == 0 ) ? Integer.MAX_VALUE : 255 * ( dv >>> 24 ) / faDivA;
                    int faR = ( faDivR == 0 ) ? Integer.MAX_VALUE : 255 * ( dv >>> 24 ) / faDivR;
                    int faG = ( faDivG == 0 ) ? Integer.MAX_VALUE : 255 * ( dv >>> 24 ) / faDivG;
                    int faB = ( faDivB == 0 ) ? Integer.MAX_VALUE : 255 * ( dv >>> 24 ) / faDivB;

                    // The terms of the blend equation are reduced to small integers to perform the calculations.
                    // This also means we have to adjust to 255 terms: a term above 255 becomes 0, otherwise 255 - term.
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    int fbDiv = dv >>> 24;
                    // This is the conjoint XOR destination factor: the mask channel over the
                    // destination alpha. A zero destination alpha gives MAX_VALUE, so the factor
                    // becomes 0.
                    int fbA = ( fbDiv == 0 ) ? Integer.MAX_VALUE : 255 * ( mv >>> 24 ) / fbDiv;
                    int fbR = ( fbDiv == 0 ) ? Integer.MAX_VALUE : 255 * ( ( mv >>> 16 ) & 0xFF ) / fbDiv;
                    int fbG = ( fbDiv == 0 ) ? Integer.MAX_VALUE : 255 * ( ( mv >>> 8 ) & 0xFF ) / fbDiv;
                    int fbB = ( fbDiv == 0 ) ? Integer.MAX_VALUE : 255 * ( mv & 0xFF ) / fbDiv;

                    // Same adjustment to 255 terms for the destination factors.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // Both factors weight their terms. For example, with dst alpha 200 and mask
                    // alpha 100, fa is 0 (510 > 255) and fb is 128. That gives da = (0 + 200*128 +
                    // 127)/255 = 100. Adding 127 before dividing rounds to nearest.
                    int da = ( ( faDivA * faA ) + ( dv >>> 24 ) * fbA + 127 ) / 255;
                    if ( da > 255 ) da = 255;
                    // The source is B8G8R8: red comes from the low byte and blue from bits 16-23.
                    // Each source channel is scaled by its mask channel.
                    int dr = ( ( ( sv & 0xFF ) * faDivR + 127 ) / 255 * faR + ( dv >>> 16 & 0xFF ) * fbR + 127 ) / 255;
                    if ( dr > 255 ) dr = 255;
                    int dg = ( ( ( ( ( sv >>> 8 ) & 0xFF ) * faDivG + 127 ) / 255 * faG ) + ( dv >>> 8 & 0xFF ) * fbG + 127 ) / 255;
                    if ( dg > 255 ) dg = 255;
                    int db = ( ( ( ( ( sv >>> 16 ) & 0xFF ) * faDivB + 127 ) / 255 * faB ) + ( dv & 0xFF ) * fbB + 127 ) / 255;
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
