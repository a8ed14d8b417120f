/*
 * Keeps or clears the alpha of each packed 32-bit destination pixel according to one source bit,
 * and zeroes every colour channel. For each pixel inside the clip boxes, or in the whole drawable
 * when no clip is given, the new alpha is the destination alpha when the source bit is set and 0
 * otherwise.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the top bit of the first source element is read, so sv is 0 or 1 for all pixels.
        final int sv = srcRawStorage[0]>>>31;

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        int dv, mv;


        int faDiv, fa, da;

        if (dstClipOnSurface == null) {
            // Without a clip, the whole drawable extent is processed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Each pixel still reads the mask at an index relative to dstX and dstY, so the
                // clip boxes must lie inside the mask rectangle at that origin.
                int maskix = (y-dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];
                    faDiv = 255;
                    fa = (255*(255-(dv>>>24)))/faDiv;
                    // The exact division gives 255 minus the alpha, and this step turns that back
                    // into the destination alpha.
                    fa = fa > 255 ? 0 : (255-fa);
                    // Example: sv 1 and destination alpha 200 give (255*200+127)/255 = 200; sv 0
                    // gives 0.
                    da = (sv*255*fa+127)/255;
                    // Only the alpha byte is set, so red, green and blue become 0.
                    dstRawStorage[dstix] = (da<<24);
                }
            }
        }
    }

}
