package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Composes an a8r8g8b8 source onto an r8g8b8 destination through a component alpha b8g8r8 mask.
 *
 * <pre>
 * For every channel, with M being the mask value of that channel:
 *
 *      Fa = max( 1 - 1 / M , 0 )   (0 when M is 0)
 *      Fb = 1 - A * M   (A being the source alpha)
 *
 *      D = min( S * Fa + D * Fb , 1 )
 * </pre>
 *
 */
public class ComposeConjointXor implements IComposer {
    /**
     * Mask pixels are packed ints with red in the low byte, green in bits 8 to 15 and blue in bits
     * 16 to 23. The image must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    /**
     * Blends the source into the destination only where a clip box overlaps the moved source
     * rectangle. The source alpha byte is never read, and every written pixel gets 0 in its top
     * byte. The mask must cover every pixel reached from (useDstX, useDstY).
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces must hold one packed int per pixel, and the stride counts ints.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // getData() returns a copy of the mask raster, which is only read. Its width serves as the
        // stride.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        final Region useClip;
        // no clip, we need to create clip around destination bounds
        if ( dstClipOnSurface == null ) {
            useClip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        } else {
            useClip = dstClipOnSurface;
        }

        // negative source offsets are moved to 0, shifting the destination offset by the same amount
        final int useSrcX;
        final int useDstX;
        // Example: srcX = -3, dstX = 10 gives useSrcX = 0 and useDstX = 13.
        if ( srcX < 0 ) {
            useSrcX = 0;
            useDstX = dstX - srcX;
        } else {
            useSrcX = srcX;
            useDstX = dstX;
        }
        final int useSrcY;
        final int useDstY;
        if ( srcY < 0 ) {
            useSrcY = 0;
            useDstY = dstY - srcY;
        } else {
            useSrcY = srcY;
            useDstY = dstY;
        }

        //
        // prepare boundings of source surface that we will use
        // next to check if we are currently composing over source surface or outside of it
        //
        final Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );

        final int srcX1 = translation.x;
        final int srcX2 = srcPicture.getDrawable().getWidth() + srcX1;
        final int srcY1 = translation.y;
        final int srcY2 = srcPicture.getDrawable().getHeight() + srcY1;

        // offset that moves source coordinates to destination coordinates
        final int translateDstMinusSrcX = -1*(useSrcX-useDstX);
        // Both offsets equal useDst minus useSrc. Example: useSrcX = 4, useDstX = 20 gives 16.
        final int translateDstMinusSrcY = -1*(useSrcY-useDstY);

        // iterate over clip
        for ( Box box: useClip ) {
            // use exclusive destination coordinates
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // optimize to check as little pixels as possible
            if ( dx1 < useSrcX+translateDstMinusSrcX ) dx1 = useSrcX+translateDstMinusSrcX;
            // These clamps keep the box inside the moved source rectangle. A box wholly outside it
            // ends empty, and its loops do not run.
            if ( dy1 < useSrcY+translateDstMinusSrcY ) dy1 = useSrcY+translateDstMinusSrcY;
            if ( dx2 > srcX2+translateDstMinusSrcX ) dx2 = srcX2+translateDstMinusSrcX;
            if ( dy2 > srcY2+translateDstMinusSrcY ) dy2 = srcY2+translateDstMinusSrcY;

            // compose each pixel
            for ( int dy=dy1 ; dy<dy2 ; dy++ ) {
                final int dcy = dy;

                // calculate initial indexes for given destination offset coordinates
                int srcix = (usedSy(dy, translateDstMinusSrcY) * srcStride) + usedSx(dx1, translateDstMinusSrcX);
                int dstix = (dcy * dstStride) + dx1;

                // mask starts at destination
                int maskix = (dy-useDstY)*maskStride + (dx1-useDstX);

                // Source, destination and mask indexes step together, one int per pixel.
                for ( int dx=dx1 ; dx<dx2 ; dx++, srcix++, dstix++, maskix++) {
                    // source and destination aRGB values
                    final int sv = srcRawStorage[ srcix ];
                    final int dv = dstRawStorage[ dstix ];
                    // mask aRGB values
                    final int mv = maskRawStorage[ maskix ];  // B:G:R (0:8:8:8)


                    // source factor, Fa
                    final int faDivR = (mv    )&0xFF;    // R
                    final int faDivG = (mv>>>8)&0xFF;    // G
                    final int faDivB = (mv>>>16)&0xFF;   // B

                    // a zero mask channel gives the maximum value so that Fa becomes 0 for that channel
                    int faR = faDivR==0? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG = faDivG==0? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB = faDivB==0? Integer.MAX_VALUE : (255*255)/faDivB;

                    // max (..., 0)
                    faR = faR>255? 0 : 255-faR;
                    // After this step Fa is 0 for every mask value: M = 255 gives 255 and 255 -
                    // 255 = 0, M = 128 gives 508, above 255, and M = 0 takes the maximum.
                    faG = faG>255? 0 : 255-faG;
                    faB = faB>255? 0 : 255-faB;


                    // destination factor, Fb
                    final int fbMaxValue = 255;
                    final int fbDivR = fbMaxValue;
                    final int fbDivG = fbMaxValue;
                    final int fbDivB = fbMaxValue;

                    int fbR = (fbDivR * ((sv>>>24) * (mv    &0xFF) / 255) / 255);
                    // 255 * (A*M/255) / 255 is exactly A*M/255, so fbR starts as the source alpha
                    // times the mask channel; an opaque source with M = 64 gives 64.
                    int fbG = (fbDivG * ((sv>>>24) * ((mv>>>8)&0xFF) / 255) / 255);
                    int fbB = (fbDivB * ((sv>>>24) * ((mv>>>16)&0xFF) / 255) / 255);

                    // 1 - ...
                    fbR = fbR>fbMaxValue? 0 : 255-fbR;
                    // fb is at most 255, so this yields 255 - A*M/255: under an opaque source M =
                    // 64 keeps 191 of the destination, M = 0 keeps all of it, and M = 255 clears
                    // it.
                    fbG = fbG>fbMaxValue? 0 : 255-fbG;
                    fbB = fbB>fbMaxValue? 0 : 255-fbB;

                    // clip to 255 only
                    final int dRed = ((((((sv>>>16)&0xFF) * faR) + (((dv>>>16)&0xFF)*fbR) + 127) / 255));
                    // With Fa at 0 the channel is (D * Fb + 127) / 255, rounded to nearest.
                    // Example: D = 200 under an opaque source with M = 64 gives 38327 / 255 = 150.
                    final int finalRed = dRed>255 ? 255 : dRed;
                    final int dGreen = (((((sv>>>8)&0xFF) * faG) + (((dv>>>8)&0xFF)*fbG) + 127) / 255);
                    final int finalGreen = dGreen>255 ? 255 : dGreen;
                    final int dBlue = (((((sv)&0xFF)*faB) + (((dv)&0xFF)*fbB) + 127) / 255);
                    final int finalBlue = dBlue>255 ? 255 : dBlue;

                    // store in destination
                    dstRawStorage[dstix] = (finalRed<<16) | (finalGreen<<8) | finalBlue;
                }
            }
        }
    }

    /**
     * Calculate source x coordinate for a destination coordinate
     *
     * @param dcx   destination coordinate
     * @param translateDstMinusSrcX  offset that moves source coordinates to destination coordinates
     * @return  returns source coordinate
     */
    private int usedSx( final int dcx, final int translateDstMinusSrcX ) {
        return (dcx - translateDstMinusSrcX);
    }

    /**
     * Calculate source y coordinate for a destination coordinate
     *
     * @param dcy   destination coordinate
     * @param translateDstMinusSrcY  offset that moves source coordinates to destination coordinates
     * @return  returns source coordinate
     */
    private int usedSy( final int dcy, final int translateDstMinusSrcY ) {
        return (dcy - translateDstMinusSrcY);

    }

}
