/*
 * Scales each channel of 32-bit ARGB destination pixels by the disjoint In-reverse factor Fb. Fb
 * comes from the destination alpha and from the source alpha times the matching channel of a
 * per-channel mask. compose clamps the origins, cuts each clip box to the source area mapped onto
 * the destination, and rewrites every pixel inside it. The source's colour bytes never reach the
 * result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * This composition performs the PictOpDisjointInReverse operation
 * through a component-alpha mask (M):
 *
 *  <p>
 *  <pre>
 *  Fb = max(0, 1 - (1 - Sa * Mc) / Da)
 *
 *  Dca = Dca * Fb
 *  </pre>
 *  </p>
 */
public class ComposeDisjointInReverse implements IComposer {
    /**
     * The mask is read as ints, with red in the low byte, green in the next byte and blue in the
     * third. It is indexed relative to (dstX, dstY), so its origin follows the destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The source picture supplies the origin and size that bound the area changed, and its alpha
     * for the alpha factor. A null clip means the whole drawable.
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        //  Do all Java2D-specific work up front outside of our rendering loop
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int [])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Only the top byte of each source pixel is read. srcix still has to advance with the
        // others so that the alpha comes from the matching source pixel.
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int [] srcRawStorage = (int [])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The cast needs an int-backed mask, and getData() hands back a copy of the mask raster on
        // each call.
        DataBufferInt maskBuffer = (DataBufferInt)maskImage.getData().getDataBuffer();
        int [] maskRawStorage = maskBuffer.getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin becomes 0, and dstX/dstY are pushed forward by the same amount.
        // The mask index uses dstX/dstY, so the mask shifts too.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        //  Pre-calculate some constants so we don't have to do it on every each pixel
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamping against the translated source bounds can leave dx1 >= dx2 or dy1 >= dy2. In
            // that case the box changes nothing.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // A transparent destination (Da=0) gives MAX_VALUE, which becomes Fb=0, so
                    // that pixel is written as all zeros.
                    int fbDiv = dv >>> 24;
                    // Alpha uses the source alpha in place of the mask.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (sv >>> 24))) / fbDiv;
                    // 65025 is 255*255, the value 1 in product units. The product Sa*Mc is
                    // subtracted unrounded, and dividing by Da brings the ratio back to 0..255.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * (mv & 0xff))) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * ((mv >>> 8) & 0xff))) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * ((mv >>> 16) & 0xff))) / fbDiv;

                    // Example: Sa=255, Mc=200, Da=128 gives 255*55/128 = 109, so Fb = 146. A
                    // quotient above 255 gives 0.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // A single product plus 127, divided by 255, stays in 0..255. For example,
                    // Sa=255 gives fbA=0 and Fb=255, so Da=128 stays 128, and a red of 100 with
                    // Fb=146 becomes (14600+127)/255=57.
                    int da = (((dv >>> 24) * fbA) + 0x7f) / 255;
                    int dr = (((((dv >>> 16) & 0xff) * fbR)) + 0x7f) / 255;
                    int dg = (((((dv >>> 8) & 0xff) * fbG)) + 0x7f) / 255;
                    int db = ((((dv & 0xff) * fbB)) + 0x7f) / 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
