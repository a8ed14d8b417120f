/*
 * Scales each destination channel by the matching mask channel, rounded. The source colour is
 * fetched, but its weight ends at zero for every mask value, so it never shows in the result. fa
 * and fb are built through divisions and clamps: fa settles at 0 and fb at the mask channel
 * itself. compose walks every box of the destination clip row by row. It pairs each surface pixel
 * with the mask pixel offset by (dstX, dstY) and rewrites that pixel in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the first source element is read, giving one colour for all pixels.
        int sv = srcRawStorage[0];

        // mask image may differ in type
        // using BufferedImages, it's ARGB
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index is relative to (dstX, dstY), so boxes must not reach left of dstX
                // or above dstY, nor past the mask's bounds.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>>  8) & 0xff;
                    int faDivB = (mv >>>  0) & 0xff;

                    // Before the next step, fa is MAX_VALUE for mask 0 and 65025/m otherwise. That
                    // is at least 255 for every m from 1 to 255.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xff*0xff/faDivB;
                    // Anything above 255 becomes 0, and the only value equal to 255, from mask
                    // 255, becomes 255 - 255 = 0. So fa is 0 for every mask value; mask 128 gives
                    // 508, hence 0.
                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    // fetch premultiplied (well, already)
                    int fbDiv = 255;
                    // 255*m/255 is exactly m, so fb is the mask channel itself and the clamps
                    // below never fire.
                    int fbR = 0xff * ((mv >>> 16) & 0xff) / 0xff;
                    int fbG = 0xff * ((mv >>>  8)& 0xff) / 0xff;
                    int fbB = 0xff * ((mv >>>  0)& 0xff) / 0xff;
                    if (fbR > 0xff)
                        fbR = 0xff;
                    if (fbG > 0xff)
                        fbG = 0xff;
                    if (fbB > 0xff)
                        fbB = 0xff;

                    // With fa at 0 this reduces to (dest*m + 127)/255, so dest 200 under mask 128
                    // gives 100. The clamps below therefore never fire.
                    int dr = (((sv>>>16) & 0xff) * faR + (dv & 0xff) * fbR + 0x7f)/255;
                    if (dr > 255)
                        dr = 255;
                    int dg = ((((sv>>>8) & 0xff) * faG + ((dv>>>8) & 0xff) * fbG + 0x7f)/255);
                    if (dg > 255)
                        dg = 255;
                    int db = ((((sv>>>0) & 0xff) * faB + ((dv>>>16) & 0xff) * fbB + 0x7f)/255);
                    if (db > 255)
                        db = 255;

                    // Blue returns to bits 16-23 and red to the low byte, and the top byte becomes
                    // zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
