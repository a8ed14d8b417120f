/*
 * Blends a single source colour with a destination surface through a per-channel mask and writes
 * the result back into the destination pixels. compose takes the source colour from the first
 * element of the source storage. It then walks each clip box row by row, reading the destination
 * and mask pixels at matching positions and storing the blended pixel in place. Each result
 * channel comes out as the destination channel scaled by its mask channel, the same output
 * ComposeDisjointInReverse gives for the same inputs.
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

public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Mask placed with its top-left pixel at (dstX, dstY); its bits 0-7, 8-15 and 16-23 weight
     * red, green and blue separately.
     */
    private final BufferedImage    maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage){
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
        // Only the first source pixel is read, so every destination pixel is blended against the
        // same colour.
        srcValue        = srcRawStorage[0];

        // The cast needs an int-backed mask; its width serves as the mask row stride.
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
                int dstValue, maskValue;
                int maskR, maskG, maskB;

                int faR, faG, faB;

                int fbDiv, fbR, fbG, fbB;

                int br, bg, bb;

                int index_dst  = y*dstStride + region_x1;
                // The mask index is the destination position shifted by (dstX, dstY). With dstX
                // 10, dstY 20 and mask width 50, pixel (12, 21) reads index 1*50+2 = 52, so each
                // clip box has to lie within the mask's area.
                int index_mask = (y-dstY)*maskStride + (region_x1-dstX);
                for (int x=region_x1; x<region_x2; x++, index_dst++, index_mask++){
                    dstValue  = dstRawStorage[index_dst];
                    maskValue = maskRawStorage[index_mask];

                    maskR = maskValue & 0xFF;
                    maskG = (maskValue >>>  8) & 0xFF;
                    maskB = (maskValue >>> 16) & 0xFF;

                    // opaque destination: the source factor numerator is zero
                    faR = (maskR == 0) ? 0 : (0 / maskR); if (faR > 0xFF) faR = 0xFF;
                    // Each factor ends up 0: a zero mask channel leaves no masked source, and 0/mask
                    // is 0 for any other value.
                    faG = (maskG == 0) ? 0 : (0 / maskG); if (faG > 0xFF) faG = 0xFF;
                    faB = (maskB == 0) ? 0 : (0 / maskB); if (faB > 0xFF) faB = 0xFF;

                    fbDiv = 0xFF;
                    // This works out to the mask channel itself: 255*(255-m)/255 is 255-m, which
                    // is never above 255, so the second step gives m. For example, mask 128 gives
                    // 127 and then 128.
                    fbR = (0xFF * (0xFF - (maskValue & 0xFF))) / 0xFF; fbR = (fbR > 0xFF) ? 0 : 0xFF - fbR;
                    fbG = (0xFF * (0xFF - ((maskValue >>> 8) & 0xFF))) / 0xFF; fbG = (fbG > 0xFF) ? 0 : 0xFF - fbG;
                    fbB = (0xFF * (0xFF - ((maskValue >>> 16) & 0xFF))) / 0xFF; fbB = (fbB > 0xFF) ? 0 : 0xFF - fbB;

                    // The source term is always zero. Mask 0 yields 0; otherwise, for example, dst
                    // 200 and mask 128 give (25600+127)/255 = 100.
                    br = ((srcValue & 0xFF) * faR + (dstValue & 0xFF) * fbR + 0x7F) / 0xFF; if (br > 0xFF) br = 0xFF;
                    bg = (((srcValue >>> 8) & 0xFF) * faG + ((dstValue >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF; if (bg > 0xFF) bg = 0xFF;
                    bb = (((srcValue >>> 16) & 0xFF) * faB + ((dstValue >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF; if (bb > 0xFF) bb = 0xFF;

                    // Red goes back in the low byte and blue in bits 16-23; the top byte is
                    // written as 0.
                    dstRawStorage[index_dst] = (bb << 16) | (bg << 8) | br;
                }
            }
        }
    }
}
