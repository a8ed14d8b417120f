/*
 * Composites a single source colour into a destination surface through a per-channel mask,
 * overwriting each pixel inside the clip. compose reads the source colour once from the first
 * element of the source storage. It then visits each clip box row by row, derives one factor per
 * colour channel from the mask pixel at the matching position, and stores the scaled colour.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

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
 * Writes the single source colour, scaled by each mask channel. The destination is never read.
 */
public class ComposeDisjointIn implements IComposer {
    /**
     * Mask positioned with its top-left pixel at (dstX, dstY); bits 0-7, 8-15 and 16-23 weight
     * red, green and blue separately.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage){
        this.maskImage     = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        ISurfaceBuffer  dstBuffer;
        int[]           dstRawStorage;
        int             dstStride;

        IDDXDrawable dstOwner;
        IDDXDrawable srcOwner;

        ISurfaceBuffer  srcBuffer;
        int[]           srcRawStorage;
        int             srcValue;

        int[]           maskRawStorage;
        int             maskStride;

        dstOwner = dstPicture.getDrawable().getDDXDrawable();
        srcOwner = srcPicture.getDrawable().getDDXDrawable();

        dstBuffer       = dstOwner.getBuffer();
        dstRawStorage   = (int[]) dstBuffer.getRawStorage();
        dstStride       = dstBuffer.getStorageStride();

        srcBuffer       = srcOwner.getBuffer();
        srcRawStorage   = (int[]) srcBuffer.getRawStorage();
        srcValue        = srcRawStorage[0];

        // The cast needs an int-backed mask, and its width is the mask row stride.
        maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        maskStride      = maskImage.getWidth();

        // With no clip, the whole drawable extent is composited.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface){
            int region_x1 = box.getX1();
            int region_y1 = box.getY1();

            int region_x2 = box.getX2();
            int region_y2 = box.getY2();

            for (int y=region_y1; y<region_y2; y++){
                int maskValue;
                int maskR, maskG, maskB;

                int faR, faG, faB;

                int br, bg, bb;

                int index_dst  = y*dstStride + region_x1;
                // The destination index uses surface coordinates times the buffer stride, and the
                // mask index shifts them by (dstX, dstY). With stride 640, dstX 10, dstY 20 and
                // mask width 50, pixel (12, 21) writes index 21*640+12 = 13452 from mask index 52.
                // Each clip box must therefore lie within the mask's area.
                int index_mask = (y-dstY)*maskStride + (region_x1-dstX);
                for (int x=region_x1; x<region_x2; x++, index_dst++, index_mask++){
                    maskValue = maskRawStorage[index_mask];

                    maskR = maskValue & 0xFF;
                    maskG = (maskValue >>>  8) & 0xFF;
                    maskB = (maskValue >>> 16) & 0xFF;

                    // opaque destination: the source factor numerator is zero
                    faR = (maskR == 0) ? Integer.MAX_VALUE : (0 / maskR); faR = (faR > 0xFF) ? 0 : 0xFF - faR;
                    // A zero mask channel takes the Integer.MAX_VALUE branch and becomes 0; any
                    // other channel gives 0/m = 0 and becomes 255.
                    faG = (maskG == 0) ? Integer.MAX_VALUE : (0 / maskG); faG = (faG > 0xFF) ? 0 : 0xFF - faG;
                    faB = (maskB == 0) ? Integer.MAX_VALUE : (0 / maskB); faB = (faB > 0xFF) ? 0 : 0xFF - faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * maskR / 0xFF;
                    // With the step above this leaves exactly the mask channel: 0 stays 0, and
                    // 255*m/255 = m, so mask 128 gives 128.
                    faG = faG * maskG / 0xFF;
                    faB = faB * maskB / 0xFF;

                    // The factor is the mask channel. For example, source 10 and mask 128 give
                    // (1280+127)/255 = 5.
                    br = ((srcValue & 0xFF) * faR + 0x7F) / 0xFF;
                    bg = (((srcValue >>> 8) & 0xFF) * faG + 0x7F) / 0xFF;
                    bb = (((srcValue >>> 16) & 0xFF) * faB + 0x7F) / 0xFF;

                    // Red is stored in the low byte and blue in bits 16-23, and the top byte
                    // becomes 0. No clamp is needed, since each channel is at most
                    // (255*255+127)/255 = 255.
                    dstRawStorage[index_dst] = (bb << 16) | (bg << 8) | br;
                }
            }
        }
    }
}
