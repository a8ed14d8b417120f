/*
 * Composes one source colour onto a B8G8R8 destination through a per-channel mask, working in
 * place one clip box and one row at a time. compose reads the destination ints and stride from the
 * destination drawable's buffer. It takes the source colour from element 0 of the source storage
 * and reads the mask from maskImage, whose origin sits at (dstX, dstY) on the surface. As
 * computed, the source term is always 0 and each channel becomes d * (255 - m) / 255, rounded.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointXor implements IComposer {
    /**
     * Per-channel mask read on every compose call. It must be backed by a DataBufferInt of packed
     * ints with red in bits 16 to 23, or the cast in compose throws. Its top byte is never read.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only element 0 is read, so every destination pixel blends against the same colour. Its
        // red is in bits 16 to 23.
        int sv = srcRawStorage[0];

        // getData returns a copy of the image as a Raster, so the mask is copied on each call. The
        // width serves as the row stride, which assumes the rows have no padding.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the whole drawable extent is composed.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1; y < dy2; ++y) {
                // dstix counts ints from the surface start, since boxes are in surface
                // coordinates. maskix shifts by (dstX, dstY) so that mask pixel (0, 0) lands on
                // destination (dstX, dstY). A box reaching left of or above that origin, or past
                // the mask's size, indexes outside the mask array.
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for(int x = dx1; x < dx2; ++x) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv) & 0xFF;

                    // fa is 0 wherever the mask channel is nonzero, and clamps to 255 where it is
                    // zero. In both cases faDiv * fa is 0, so the source term below adds nothing.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR);
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG);
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB);

                    if(faR > 255) faR = 255;
                    if(faG > 255) faG = 255;
                    if(faB > 255) faB = 255;


                    int fbDiv = 255;
                    // Multiplying by 255 and dividing by fbDiv = 255 leaves fb = 255 - m. For
                    // example, m = 128 gives 32385 / 255 = 127.
                    int fbR = (255 * (255 - ((mv >>> 16) & 0xFF))) / fbDiv;
                    int fbG = (255 * (255 - ((mv >>> 8) & 0xFF))) / fbDiv;
                    int fbB = (255 * (255 - ((mv) & 0xFF))) / fbDiv;

                    if(fbR > 255) fbR = 255;
                    if(fbG > 255) fbG = 255;
                    if(fbB > 255) fbB = 255;


                    // Source red is paired with the destination's low byte. The source is weighted
                    // by the mask, so with m = 0 this is d: s = 200 and d = 100 give 100. Adding 127
                    // before dividing by 255 rounds to nearest.
                    int dr = (((sv >>> 16) & 0xFF) * faDivR * faR / 255 + ((dv & 0xFF) * fbR) + 127) / 255;
                    if(dr > 255) dr = 255;

                    int dg = (((sv >>> 8) & 0xFF) * faDivG * faG / 255 + (((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    if(dg > 255) dg = 255;

                    int db = (((sv) & 0xFF) * faDivB * faB / 255 + (((dv >>> 16) & 0xFF) * fbB) + 127) / 255;
                    if(db > 255) db = 255;

                    // Packs blue into bits 16 to 23 and red into the low byte, matching the order
                    // the destination was read in. The top byte is written as 0.
                    dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));


                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
