/*
 * Writes, for every pixel of the clip, the mask-weighted source colour plus the destination scaled
 * by the inverse mask, channel by channel. compose reads one source colour from element 0 of the
 * source buffer and uses the drawable's extents when the clip is null. It walks each box row by
 * row, with destination and mask indices advancing together. Mask pixel (0,0) lines up with
 * destination point (dstX, dstY), so boxes must stay within the mask area. Results are written in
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

public class ComposeDisjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage){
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

        // getData returns a copy of the mask as a Raster; the int cast requires an int-packed
        // image, and the stride assumes one element per pixel.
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
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {


                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    //Source factor is 255 where the mask channel is set, 0 otherwise
                    int faDivR = mv&0xff;
                    int faDivG = (mv >>> 8)&0xff;
                    int faDivB = (mv>>>16)&0xff;

                    // Dividing 0 by a nonzero byte gives 0, while the zero case takes
                    // Integer.MAX_VALUE instead; the next step turns these into the 255-or-0
                    // factor.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;

                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    //Destination factor is the inverse of the mask channel, clamped to 255
                    int fbDiv=255;
                    // With fbDiv at 255, each factor is exactly 255 minus the mask byte, between 0
                    // and 255, so the clamp below never changes it.
                    int fbR = 255 * (255- (mv&0xff)) / fbDiv;
                    int fbG = 255 * (255- ((mv >>> 8)&0xff)) / fbDiv;
                    int fbB = 255 * (255- ((mv>>>16)&0xff)) / fbDiv;

                    fbR = fbR>255?255:fbR;
                    fbG = fbG>255?255:fbG;
                    fbB = fbB>255?255:fbB;

                    //So our formula is
                    //Dr = clamp( (Sr*Mr*faR/255 + Dr*fbR) / 255)

                    int dr =  (((sv >>> 16)&0xff)*faDivR*faR/255  + ((dv >>> 16)&0xff)*fbR + (127))/255;
                    // The source is weighted by the mask byte, so the sum stays within 255.
                    // Source 200, destination 100 and mask 100 give (20000+15500+127)/255 = 139.
                    // Mask 0 keeps the destination and mask 255 gives the source.
                    if(dr>255) dr = 255;

                    // Source times mask times factor reaches at most 255*255*255 = 16581375, well
                    // within int, and the division by 255 is exact because the factor is 0 or 255.
                    int dg =  (((sv >>> 8)&0xff)*faDivG*faG/255 + ((dv >>> 8)&0xff)*fbG  +  (127))/255;
                    if(dg>255) dg = 255;

                    // Blue pairs the source's low byte with mask bits 16-23, the reverse of the
                    // pixel's channel order.
                    int db =  ((sv&0xff)*faDivB*faB/255 + (dv&0xff)*fbB  + (127))/255;
                    if(db>255) db = 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                }
            }
        }

    }
}
