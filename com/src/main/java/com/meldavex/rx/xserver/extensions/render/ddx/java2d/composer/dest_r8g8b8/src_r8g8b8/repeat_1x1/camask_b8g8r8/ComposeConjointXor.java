/*
 * Combines one source colour and the existing destination pixel per channel, each weighted by its
 * own factor derived from a component-alpha mask, over every pixel of the clip. compose reads the
 * source colour from element 0 of the source buffer and replaces a null clip with the drawable's
 * extents. It walks each box row by row, with destination and mask indices advancing in step. Mask
 * pixel (0,0) lies under destination point (dstX, dstY). Results are clamped to 255 and written in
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

public class ComposeConjointXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage){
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
                // The mask index follows the destination, offset by (dstX, dstY); a box past the
                // mask's width reads into the next mask row.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int faDivR = mv&0xff;
                    int faDivG = (mv >>> 8)&0xff;
                    int faDivB = (mv>>>16)&0xff;
                    // Source factors: a zero mask byte becomes Integer.MAX_VALUE to skip the
                    // division, then anything above 255 turns into 0, and mask 255 gives exactly
                    // 255, which becomes 0.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * 255 / faDivB;

                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    int fbDiv=255;
                    // Destination factors: fbDiv is 255, so each is 255 minus its mask byte, and
                    // mask 0 leaves the destination whole.
                    int fbR = 255 * (mv&0xff) / fbDiv;
                    int fbG = 255 * ((mv >>> 8)&0xff) / fbDiv;
                    int fbB = 255 * ((mv>>>16)&0xff) / fbDiv;

                    fbR = fbR>255?0:255 - fbR ;
                    fbG = fbG>255?0:255 - fbG ;
                    fbB = fbB>255?0:255 - fbB ;

                    //So our formula is
                    //Dr = clamp( (Sr*faR + Dr*fbR) / 255)

                    int dr =  (((sv >>> 16)&0xff)*faR  + ((dv >>> 16)&0xff)*fbR + (127))/255;
                    // Destination 200 with mask 128 and a zero source factor gives (25400+127)/255
                    // = 100.
                    if(dr>255) dr = 255;

                    int dg =  (((sv >>> 8)&0xff)*faG + ((dv >>> 8)&0xff)*fbG  +  (127))/255;
                    if(dg>255) dg = 255;

                    // Blue takes the source's low byte but mask bits 16-23, the mask's channel
                    // order being the reverse of the pixel's.
                    int db =  ((sv&0xff)*faB + (dv&0xff)*fbB  + (127))/255;
                    if(db>255) db = 255;
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                }
            }
        }

    }
}
