/*
 * Steps through a per-channel mask and a single source colour, overwriting each destination pixel
 * inside the clip. compose takes the source colour from the first element of the source storage
 * and walks each clip box row by row. For each pixel it computes per-channel source factors from
 * the mask pixel at the matching position and writes the scaled source colour.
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
 * Writes zero in every channel: where a mask channel is 0 the masked source is zero, and any other
 * channel gives a factor of 0. The destination is never read.
 */
public class ComposeDisjointOut implements IComposer {
    /**
     * Mask placed with its top-left pixel at (dstX, dstY); the red, green and blue factors come
     * from bits 0-7, 8-15 and 16-23.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage){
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
        // Only the first source pixel is read, and the same colour is used for every destination
        // pixel.
        srcValue        = srcRawStorage[0];

        // The cast needs an int-backed mask, and its width is the mask row stride.
        maskRawStorage  = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        maskStride      = maskImage.getWidth();

        // With no clip, the whole drawable extent is written.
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
                // The mask is read at every pixel even though the output is 0, so each clip box
                // must lie inside the mask's area placed at (dstX, dstY). With dstX 10, dstY 20
                // and mask width 50, pixel (12, 21) reads index 52.
                int index_mask = (y-dstY)*maskStride + (region_x1-dstX);
                for (int x=region_x1; x<region_x2; x++, index_dst++, index_mask++){
                    maskValue = maskRawStorage[index_mask];

                    maskR = maskValue & 0xFF;
                    maskG = (maskValue >>>  8) & 0xFF;
                    maskB = (maskValue >>> 16) & 0xFF;

                    // opaque destination: the source factor numerator is zero
                    faR = (maskR == 0) ? 0 : (0 / maskR); if (faR > 0xFF) faR = 0xFF;
                    faG = (maskG == 0) ? 0 : (0 / maskG); if (faG > 0xFF) faG = 0xFF;
                    // Each factor ends up 0: a zero mask channel leaves no masked source, and
                    // 0/mask is 0 for any nonzero mask.
                    faB = (maskB == 0) ? 0 : (0 / maskB); if (faB > 0xFF) faB = 0xFF;

                    // With factor 0 every channel is 0. For example, 200 gives (0+127)/255 = 0.
                    br = ((srcValue & 0xFF) * faR + 0x7F) / 0xFF;
                    bg = (((srcValue >>> 8) & 0xFF) * faG + 0x7F) / 0xFF;
                    bb = (((srcValue >>> 16) & 0xFF) * faB + 0x7F) / 0xFF;

                    // Red lands in the low byte and blue in bits 16-23 with the top byte 0, so the
                    // stored int is 0 everywhere in the clip.
                    dstRawStorage[index_dst] = (bb << 16) | (bg << 8) | br;
                }
            }
        }
    }
}
