/*
 * Composes one source colour onto an int-packed destination, one channel at a time, using a
 * per-channel mask. compose reads the destination buffer and its stride, takes a single source
 * pixel, and copies the mask's int data. It then walks each box of the clip row by row and blends
 * red, green and blue in place. Mask channel m weights the source, and 255 minus m weights the
 * destination. srcX and srcY are never read.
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
 * Adds the single source colour, scaled by each mask channel, over the destination, which is scaled
 * by 255 minus each mask channel.
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Read on every call. It must be backed by a DataBufferInt whose rows are exactly its width
     * apart.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage){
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
        // Only element 0 of the source is read.
        srcValue        = srcRawStorage[0];

        // The cast throws ClassCastException for a mask that is not int-packed. getData() hands
        // back a copy, so the mask image itself is never written.
        maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        maskStride      = maskImage.getWidth();

        // A null clip means the whole drawable extent.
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
                // Mask pixel (0,0) sits under destination (dstX, dstY). For example, dstX 10, dstY
                // 5 and a box starting at (12, 7) read mask row 2, column 2. Boxes reaching
                // outside the mask read the wrong row or run out of the array.
                int index_mask = (y-dstY)*maskStride + (region_x1-dstX);
                // Both indices step one int per pixel, so a destination row and its mask row stay
                // in step.
                for (int x=region_x1; x<region_x2; x++, index_dst++, index_mask++){
                    dstValue  = dstRawStorage[index_dst];
                    maskValue = maskRawStorage[index_mask];

                    fbDiv = 0xFF;
                    fbR  = (0xFF * (0xFF - (maskValue & 0xFF))) / 0xFF;  if (fbR > 0xFF) fbR = 0xFF;
                    fbG  = (0xFF * (0xFF - ((maskValue >>> 8) & 0xFF))) / 0xFF;  if (fbG > 0xFF) fbG = 0xFF;
                    // Each factor is 255 minus its mask channel, so it never exceeds 0xFF.
                    fbB  = (0xFF * (0xFF - ((maskValue >>> 16) & 0xFF))) / 0xFF;  if (fbB > 0xFF) fbB = 0xFF;

                    // The source term is scaled by the mask. For example, src 200, dst 200 and
                    // mask 0 give 51127/255 = 200, the destination.
                    br = ((0xFF - fbR) * (srcValue & 0xFF) + (dstValue & 0xFF) * fbR + 0x7F) / 0xFF; if (br > 0xFF) br = 0xFF;
                    // src 100, dst 200 and mask 128 give (12800+25400+127)/255 = 150.
                    bg = ((0xFF - fbG) * ((srcValue >>> 8) & 0xFF) + ((dstValue >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF; if (bg > 0xFF) bg = 0xFF;
                    // Mask 255 gives fbB 0, which leaves only the source. For example, src 100
                    // gives (25500+127)/255 = 100.
                    bb = ((0xFF - fbB) * ((srcValue >>> 16) & 0xFF) + ((dstValue >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF; if (bb > 0xFF) bb = 0xFF;

                    // The top byte is written as 0, so any bits the destination held there are
                    // dropped.
                    dstRawStorage[index_dst] = (bb << 16) | (bg << 8) | br;
                }
            }
        }
    }
}
