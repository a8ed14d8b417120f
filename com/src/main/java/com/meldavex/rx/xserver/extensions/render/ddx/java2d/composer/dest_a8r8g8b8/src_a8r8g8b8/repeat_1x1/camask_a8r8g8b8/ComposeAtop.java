/*
 * Blends the single source pixel at index 0 into each clipped destination pixel with Atop,
 * weighting every channel by the matching channel of a mask image given at construction. compose
 * reads the destination storage and stride, the one source value and the mask's int data. It then
 * walks each clip box row by row, keeping a destination index and a mask index in step. The mask
 * is addressed relative to dstX and dstY, and results are rounded, capped at 255 and written back
 * in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Composer for:
 * <ul>
 * <li>Destination Picture: a8r8g8b8</li>
 * <li>Source Image: a8r8g8b8</li>
 * <li>Repeat Type: 1x1</li>
 * <li>Mask Image: a8r8g8b8</li>
 * </ul>
 */
public class ComposeAtop implements IComposer {
    /** Mask special core information caching */
    private final BufferedImage maskImage;

    /** Constructors */
    public ComposeAtop(final BufferedImage maskImage) {
        // Only the reference is kept, and the mask's pixels are read again at each compose call.
        this.maskImage = maskImage;
    }

    /**
     * Atop with a component-alpha mask. The source factor is the destination alpha. Each channel's
     * destination factor is 255 minus the source alpha times the matching mask channel, and each
     * mask channel also weights its own source colour channel.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // get surface information

        final IDDXDrawable dstDDXDrawable = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcDDXDrawable = srcPicture.getDrawable().getDDXDrawable();

        // Despite its name, this is the destination drawable's buffer, which is read and written
        // below.
        final ISurfaceBuffer srcSurfaceBuffer = dstDDXDrawable.getBuffer();
        final int[] dSrcRawStorage = (int[]) srcSurfaceBuffer.getRawStorage();
        final int dstStride = srcSurfaceBuffer.getStorageStride();

        final ISurfaceBuffer src1SurfaceBuffer = srcDDXDrawable.getBuffer();
        final int[] dSrc1RawStorage = (int[]) src1SurfaceBuffer.getRawStorage();
        final int sv = dSrc1RawStorage[0];

        // BufferedImage.getData returns a copy of the image data, so the mask is only read, and
        // each of its rows is taken as width ints long.
        final int[] mSrcRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        final Region clip = dstClipOnSurface!=null?dstClipOnSurface: RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // compose
        for (final Box box : clip) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int dy=dy1; dy<dy2; ++dy) {
                int dstix = dy * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination (dstX,dstY): with dstX 5, dstY 2 and
                // a box starting at (7,4), the row starts at 2*maskStride+2.
                int maskix = (dy-dstY) * maskStride + (dx1-dstX);

                for (int dx=dx1; dx<dx2; ++dx) {
                    final int dv = dSrcRawStorage[dstix];
                    final int mv = mSrcRawStorage[maskix];

                    // Per component alpha
                    final int fa  =  dv>>>24;

                    final int sA = ((sv>>>24)      * (mv>>>24)         + 127) / 255;
                    final int sR = ((sv>>>16&0xff) * ((mv>>>16)&0xff)  + 127) / 255;
                    final int sG = ((sv>>> 8&0xff) * ((mv>>> 8)&0xff)  + 127) / 255;
                    final int sB = ((sv&0xff)      * (mv&0xff)         + 127) / 255;

                    // Example: source 0xFF0000FF, mask 0x80808080 and destination 0xFFFF0000 give
                    // sA and sB 128, sR and sG 0, and every fb 127. Alpha becomes
                    // (128*255+255*127+127)/255 = 255, red 127 and blue 128, so the pixel is
                    // 0xFF7F0080.
                    final int fbA = (255 - ((sv>>>24) * (mv>>>24)        + 127) / 255);
                    final int fbR = (255 - ((sv>>>24) * ((mv>>>16)&0xff) + 127) / 255);
                    final int fbG = (255 - ((sv>>>24) * ((mv>>> 8)&0xff) + 127) / 255);
                    final int fbB = (255 - ((sv>>>24) * (mv&0xff)        + 127) / 255);

                    int da = ((sA * fa + (dv>>>24)   * fbA + 127) / 255);
                    if( da > 255 ) da = 255;
                    // Colour can pass 255 when a channel exceeds its alpha: source red 255 at
                    // alpha 0, mask 0xFFFFFFFF and destination red 255 at alpha 255 give
                    // (65025+65025+127)/255 = 510, which is capped here.
                    int dr = ((sR * fa + (dv>>>16&0xff) * fbR + 127) / 255);
                    if( dr > 255 ) dr = 255;
                    int dg = ((sG * fa + (dv>>> 8&0xff) * fbG + 127) / 255);
                    if( dg > 255 ) dg = 255;
                    int db = ((sB * fa + (dv&0xff)      * fbB + 127) / 255);
                    if( db > 255 ) db = 255;

                    dSrcRawStorage[dstix] = da<<24 | dr<<16 | dg<<8 | db<<0;
                    dstix++;
                    maskix++;
                }
            }
        }
    }

}
