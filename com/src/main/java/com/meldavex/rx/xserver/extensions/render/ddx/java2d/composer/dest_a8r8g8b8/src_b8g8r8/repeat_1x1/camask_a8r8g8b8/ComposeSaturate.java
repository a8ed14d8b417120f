/*
 * Composites a single source pixel onto a 32-bit ARGB destination with saturate-style blending
 * through a per-channel mask, in place. For each pixel, the mask channel and the room left in the
 * destination alpha (255 minus it) give a per-channel factor capped at 255. The source, scaled by
 * the mask and that factor, is then added to the destination. The source pixel comes from the
 * first element of its storage, and its alpha is taken as 255. Clip boxes are walked row by row,
 * with the destination and mask indices stepping together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer
{
    /**
     * Per-channel mask with alpha in the top byte; it must be backed by an int data buffer, or the
     * cast in compose throws.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        final int srcX,
                        final int srcY,
                        final int dstX,
                        final int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The one source pixel, read before the loops, is used for every destination pixel, so the
        // source storage needs at least one element.
        final int sv = srcRawStorage[0];

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask width serves as its stride, so mask rows must carry no padding.
        final int maskStride = maskImage.getWidth();

        // A null clip makes the whole drawable extents the area to composite.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for(final Box box : dstClipOnSurface)
        {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for(int y = dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + dx1;
                // The mask is offset by (dstX, dstY) from the surface, and every clip box must fit
                // inside it to keep this index in range.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // extract the mask channels
                    final int faDivA = mv >>> 24;
                    final int faDivR = (mv >>> 16) & 0xff;
                    final int faDivG = (mv >>>  8) & 0xff;
                    final int faDivB = (mv) & 0xff;

                    // get the final alpha and RGB values
                    int faA = faDivA == 0 ? 0x7fffffff : (255 * (255 - (dv>>>24)))/faDivA;
                    // Each factor is 255 * (255 - destination alpha) / mask channel; destination
                    // alpha 128 with mask red 255 gives 32385 / 255 = 127. Every channel uses the
                    // destination alpha, not its own channel. A zero mask channel skips the
                    // division, and the factor is later multiplied by that zero mask, so the term
                    // drops out.
                    int faR = faDivR == 0 ? 0x7fffffff : (255 * (255 - (dv>>>24)))/faDivR;
                    int faG = faDivG == 0 ? 0x7fffffff : (255 * (255 - (dv>>>24)))/faDivG;
                    int faB = faDivB == 0 ? 0x7fffffff : (255 * (255 - (dv>>>24)))/faDivB;
                    // Capping holds each factor at most 255 and turns the 0x7fffffff given to a
                    // zero mask into 255 before any multiplication, so no product overflows an
                    // int.
                    faA = faA > 255 ? 255 : faA;
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;

                    // Alpha adds the factor scaled by the mask alpha, because the source alpha is
                    // 255. Destination alpha 200 plus mask alpha 255 and factor 255 clamps to 255.
                    int da =   (faDivA * faA + 0x7f)/255 + ((dv>>>24) & 0xff);
                    da = da > 0xFF ? 0xFF : da  ;
                    // The destination is multiplied by 255 so that, after the division, it passes
                    // through unchanged and only the source term, scaled by the mask, adds to it.
                    int dr = (255 *((dv>>>16) & 0xff  ) + ( ( ( (sv>>>0)&0xff) * faDivR + 0x7f)/255 * faR )+ 0x7f)/255;
                    // The source red comes from the low byte of the source word and is rounded
                    // after the mask, then weighted by the factor. Destination red 100, source red
                    // 255, mask red 255 and factor 127 give (25500 + 32385 + 127) / 255 = 227.
                    dr = dr > 0xFF ? 0xFF : dr;
                    int dg = (255 *((dv>>> 8) & 0xff  ) + ( ( ( (sv>>>8)&0xff) * faDivG + 0x7f)/255 * faG )+ 0x7f)/255;
                    dg = dg > 0xFF ? 0xFF : dg;
                    // Blue reads bits 16 to 23 of the source word, the reverse of the
                    // destination's channel order.
                    int db = (255 *((dv>>> 0) & 0xff  ) + ( ( ( (sv>>>16)&0xff) * faDivB + 0x7f)/255 * faB )+ 0x7f)/255;
                    db = db > 0xFF ? 0xFF : db;

                    // pack all four channels in one 32-bit element
                    final int res  = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    // The sum is stored in place, so a pixel in two clip boxes would receive the
                    // source twice.
                    dstRawStorage[dstix] = res;
                }
            }
        }
    }
}
