package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Conjoint over-reverse with a component-alpha mask and a 1x1 repeating source: result = source
 * times the mask channel times fa + destination, where fa = max(1 - destination alpha / (source
 * alpha * mask channel), 0).
 */
public class ComposeConjointOverReverse
        implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // 1x1 repeating source: a single pixel
        final int sv = srcRawStorage[0];

        // The mask must be int-backed, one pixel per int, with rows packed at image width. Red is
        // in the low byte, green in bits 8-15 and blue in bits 16-23.
        final int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region dstClip = (dstClipOnSurface != null)?
                dstClipOnSurface :
                RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (final Box portion:dstClip) {
            final int dx1 = portion.getX1();
            final int dy1 = portion.getY1();
            final int dx2 = portion.getX2();
            final int dy2 = portion.getY2();

            for (int y=dy1; y<dy2; y++) {
                int dstix = y*dstStride +dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), so clip boxes must fall
                // inside the mask placed there.
                int maskix = (y-dstY)*maskStride +(dx1-dstX);

                for (int x=dx1; x<dx2; x++) {
                    //--- ( conjoint-over-reverse fa )
                    // FbCombineConjointOverRev

                    // fa =
                    //        imax( 1 - dv/(sa*mv) , 0 )

                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int faDivA = (sv >>> 24);
                    final int faDivR = ((sv >>> 24)*(mv&0x000000ff)+127)/255;
                    final int faDivG = ((sv >>> 24)*((mv>>>8)&0x000000ff)+127)/255;
                    final int faDivB = ((sv >>> 24)*((mv>>>16)&0x000000ff)+127)/255;

                    // The mask alpha counts as 255, so faA divides by the source alpha alone.
                    int faA = (faDivA == 0)? Integer.MAX_VALUE: (255*(dv >>> 24))/faDivA; if (faA>255) faA=255;
                    // A zero divisor picks MAX_VALUE, which is clamped, so fa ends at 0 and only the
                    // destination channel remains. Example: source alpha 255, destination alpha
                    // 100 and mask blue 200 give 127, so fa = 128.
                    int faR = (faDivR == 0)? Integer.MAX_VALUE: (255* (dv >>> 24))/faDivR; if (faR>255) faR=255;
                    int faG = (faDivG == 0)? Integer.MAX_VALUE: (255* (dv >>> 24))/faDivG; if (faG>255) faG=255;
                    int faB = (faDivB == 0)? Integer.MAX_VALUE: (255* (dv >>> 24))/faDivB; if (faB>255) faB=255;

                    // Zero destination alpha leaves fa at 255, so the whole masked source channel
                    // is added.
                    faA = 255-faA; if (faA<0) faA=0;
                    faR = 255-faR; if (faR<0) faR=0;
                    faG = 255-faG; if (faG<0) faG=0;
                    faB = 255-faB; if (faB<0) faB=0;

                    //--- ( s*fa + d )
                    int da = ((sv >>> 24) *faA + 255*(dv >>> 24) + 127)/255; if (da> 255) da=255;
                    // Each source colour is weighted by its mask channel first. The destination
                    // weight is fixed at 255, so the sum can pass 255 and needs the clamp.
                    int dr = ((((sv >>> 16 &0xFF)*(mv &0xFF)+127)/255)*faR + 255*(dv >>> 16 &0xFF) + 127)/255; if (dr> 255) dr=255;
                    int dg = ((((sv >>> 8 &0xFF)*(mv >>> 8 &0xFF)+127)/255)*faG + 255*(dv >>> 8 &0xFF) + 127)/255; if (dg> 255) dg=255;
                    int db = ((((sv >>> 0 &0xFF)*(mv >>> 16 &0xFF)+127)/255)*faB + 255*(dv  &0xFF) + 127)/255; if (db> 255) db=255;

                    dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|(db);

                    dstix++;
                    maskix++;
               }
            }
        }
    }
}
