/*
 * Scales every destination pixel inside the clip by a per-channel mask and writes it back in
 * place. The result depends only on the destination and the mask. compose walks each clip box row
 * by row, reading the destination pixel and the mask pixel at the matching position. Each
 * channel's factor works out to the mask channel, giving the same output as
 * ComposeDisjointAtopReverse.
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

public class ComposeDisjointInReverse implements IComposer {
    /**
     * Mask whose top-left pixel sits at (dstX, dstY); bits 0-7, 8-15 and 16-23 weight red, green
     * and blue.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage){
        this.maskImage     = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        ISurfaceBuffer  dstBuffer;
        int[]           dstRawStorage;
        int             dstStride;

        IDDXDrawable dstOwner;

        int[]           maskRawStorage;
        int             maskStride;

        dstOwner = dstPicture.getDrawable().getDDXDrawable();

        dstBuffer       = dstOwner.getBuffer();
        dstRawStorage   = (int[]) dstBuffer.getRawStorage();
        dstStride       = dstBuffer.getStorageStride();

        maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        maskStride      = maskImage.getWidth();

        // With no clip, the whole drawable extent is processed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface){
            int region_x1 = box.getX1();
            int region_y1 = box.getY1();

            int region_x2 = box.getX2();
            int region_y2 = box.getY2();

            for (int y=region_y1; y<region_y2; y++){
                int dstValue, maskValue;

                int fbDiv, fbR, fbG, fbB;

                int br, bg, bb;

                int index_dst  = y*dstStride + region_x1;
                // The mask index shifts the surface position by (dstX, dstY), so each clip box
                // must fall within the mask's area; the mask width is its row stride.
                int index_mask = (y-dstY)*maskStride + (region_x1-dstX);
                for (int x=region_x1; x<region_x2; x++, index_dst++, index_mask++){
                    dstValue  = dstRawStorage[index_dst];
                    maskValue = maskRawStorage[index_mask];

                    fbDiv = 0xFF;
                    // 255*(255-m)/255 is 255-m, which is never above 255, so fbR ends as m. Mask 0
                    // clears the channel and mask 255 keeps it.
                    fbR = (0xFF * (0xFF - (maskValue & 0xFF))) / 0xFF; fbR = (fbR > 0xFF) ? 0 : 0xFF - fbR;
                    fbG = (0xFF * (0xFF - ((maskValue >>> 8) & 0xFF))) / 0xFF; fbG = (fbG > 0xFF) ? 0 : 0xFF - fbG;
                    fbB = (0xFF * (0xFF - ((maskValue >>> 16) & 0xFF))) / 0xFF; fbB = (fbB > 0xFF) ? 0 : 0xFF - fbB;

                    // For example, destination 200 and mask 64 give (12800+127)/255 = 50.
                    br = ((dstValue & 0xFF) * fbR + 0x7F) / 0xFF;
                    bg = (((dstValue >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    bb = (((dstValue >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF;

                    dstRawStorage[index_dst] = (bb << 16) | (bg << 8) | br;
                }
            }
        }
    }
}
