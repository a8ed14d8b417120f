/*
 * Raises destination alpha in place, inside a clip region, driven by one bit from the first word
 * of a source buffer, while colour channels are written back unchanged. compose walks each clip
 * box row by row with destination and mask indices in step. For each pixel it derives per-channel
 * factors from the destination alpha and the mask bytes, clamps them to 255, and builds the new
 * alpha from the alpha factor and the source bit. Where the bit is set alpha reaches 255, and
 * where it is clear the pixel is rewritten as it was.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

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
 * Composes with repeatable source pictures
 */
public class ComposeSaturate implements IComposer {
    /**
     * Mask image fixed at construction, sampled at destination coordinates offset by (dstX, dstY);
     * it must be backed by an int buffer.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(final BufferedImage maskImage) {

        this.maskImage = maskImage;
    }

    /**
     * Needs the destination raw storage to be an int array, and reads the source only at index 0.
     */
    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // sv is the top bit of the first source word, 0 or 1, and applies to every pixel.
        final int sv = srcRawStorage[0] >>> 31;

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        Region clipRegion = dstClipOnSurface;
        if(clipRegion==null) {
            // A null clip means the whole drawable extent is rewritten.
            clipRegion = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : clipRegion) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2 ; y++) {
                int dstix  = y * dstStride + dx1;
                // Mask indices are destination coordinates less (dstX, dstY), so clip boxes must
                // stay inside the mask.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // Get the original pixel value.
                    final int dv = dstRawStorage  [dstix];
                    final int mv = maskRawStorage [maskix];


                    // Calculate fa.
                    final int fbDivR = mv & 0xFF;
                    final int fbDivG = (mv >>> 8) & 0xFF;
                    final int fbDivB = (mv >>> 16) & 0xFF;

                    // 255 times (255 minus alpha), divided by 255, equals 255 minus alpha, the
                    // room left in the destination alpha.
                    int faA = (255 * (255 - (dv >>> 24))) / 255;
                    // A zero mask byte would divide by zero, so it maps to Integer.MAX_VALUE and
                    // is clamped to 255 below. Example: alpha 155 and mask byte 50 give 255*100/50
                    // = 510, which is clamped to 255.
                    int faR = fbDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / fbDivR;
                    int faG = fbDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / fbDivG;
                    int faB = fbDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / fbDivB;


                    // The clamps keep each factor within 0 to 255.
                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }

                    // Masking the destination pixel.
                    int da = ((sv * 255 * faA) + (255 * (dv >>> 24)) + 127) / 255;
                    // Keeps alpha within one byte before the shift into the top bits.
                    if(da>255) { da = 255; }
                    // Colour bytes are repacked as they were read.
                    final int dr = ((dv >>> 16) & 0xFF);
                    final int dg = ((dv >>> 8) & 0xFF);
                    final int db = (dv & 0xFF);

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                }
            }
        }

    }

}
