/*
 * Blends one source colour, read from element 0 of the source buffer, onto each destination pixel
 * in the clip, keeping the full destination value. The source is scaled by a per-channel factor
 * derived from a component-alpha mask. compose defaults a null clip to the drawable's extents and
 * walks each box row by row. A destination index and a mask index move together, so mask pixel
 * (0,0) sits under destination point (dstX, dstY). Results are clamped to 255 and written back in
 * place with the top byte zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage){
        this.maskImage = maskImage;

    }
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];

        int[]maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null)
        {
            //Apply on all the drawable
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box  : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // Boxes must lie within the mask area: with dstX 4, destination x 4 reads mask
                // column 0, and x past the mask width reads the next mask row.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int faDivR = mv&0xff;
                    int faDivG = (mv >>> 8)&0xff;
                    int faDivB = (mv>>>16)&0xff;
                    // A zero mask byte maps to Integer.MAX_VALUE to avoid dividing by zero. Mask
                    // 128 gives 508 and mask 255 gives 255, and the next step turns anything above
                    // 255 into 0 and 255 into 255-255 = 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    //Per-channel source factor from the component-alpha mask, destination alpha is 1
                    //So our formula is
                    //Dr = clamp( Sr*faR/255 + Dr)

                    int dr =  (((sv >>> 16)&0xff)*faR + 255*((dv >>> 16)&0xff) + (127))/255;
                    // The term 255*Dr divided by 255 returns Dr itself: with a zero source factor,
                    // destination red 100 stays (25500+127)/255 = 100. The clamp caps the sum when
                    // a source factor adds to a bright destination.
                    if(dr>255) dr = 255;

                    int dg =  (((sv >>> 8)&0xff)*faG + 255*((dv >>> 8)&0xff) + (127))/255;
                    if(dg>255) dg = 255;

                    int db =  ((sv&0xff)*faB + 255*(dv&0xff) +  (127))/255;
                    if(db>255) db = 255;
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                }
            }
        }

    }

}
