/*
 * Composites a single-pixel source through a per-channel mask onto an alpha-less RGB destination.
 * The destination is kept at full weight and a masked source term is added and clamped. compose
 * reads the source pixel once, then walks each destination clip box row by row. It steps the
 * destination and mask indices together, so mask pixel (0,0) meets destination (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/**
 * Each output channel ends up equal to its input destination channel, because the source factor
 * works out to 0 for every mask value.
 */
public class ComposeSaturate implements IComposer {
    /**
     * The mask's int pixels come from a DataBufferInt, with red in bits 0-7 and blue in bits
     * 16-23.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the source storage's first int is read, and it is reused for every destination
        // pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composited, so the mask must then cover the
        // drawable from (dstX, dstY).
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        Iterator<Box> dstClipIter = dstClipOnSurface.iterator();

        while (dstClipIter.hasNext()) {
            Box box = dstClipIter.next();
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = 0 + (y * dstStride) + dx1;
                // Box x2 and y2 are exclusive. Boxes must lie inside the mask area placed at
                // (dstX, dstY), or the mask index reads another row or leaves the array.
                int maskix = 0 + ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // These mask bytes act both as divisors and as the weight applied to the
                    // source.
                    int faDivR = 0xFF & (mv);
                    int faDivG = 0xFF & (mv >>> 8);
                    int faDivB = 0xFF & (mv >>> 16);

                    // destination has no alpha, so the numerator (1 - dest alpha) is 0
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;
                    faR = (faR > 255) ? 255 : faR;
                    faG = (faG > 255) ? 255 : faG;
                    faB = (faB > 255) ? 255 : faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // clamp
                    int dr = ((((sv >>> 16) & 0xFF) * faR + 255 * ((dv >>> 16) & 0xFF)) + 127) / 255;
                    // The destination term alone can reach 255, so the clamp guards any source
                    // term. fa=255 only comes with a zero mask channel, which weights the source to
                    // 0, so d=200 stays 200.
                    dr = (dr > 255) ? 255 : dr;
                    int dg = ((((sv >>> 8) & 0xFF) * faG + 255 * ((dv >>> 8) & 0xFF)) + 127) / 255;
                    dg = (dg > 255) ? 255 : dg;
                    int db = (((sv & 0xFF) * faB + 255 * (dv & 0xFF)) + 127) / 255;
                    db = (db > 255) ? 255 : db;

                    // The top byte is stored as 0, since the destination has no alpha.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
