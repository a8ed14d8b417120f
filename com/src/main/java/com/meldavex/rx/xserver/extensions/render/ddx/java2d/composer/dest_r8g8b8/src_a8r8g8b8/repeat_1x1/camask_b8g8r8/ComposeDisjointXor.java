/*
 * Composites one source pixel, reused for every destination pixel, through a per-channel mask onto
 * a destination that stores red, green and blue in bits 16-23, 8-15 and 0-7 and has no alpha.
 * compose reads the source pixel once, then walks each box of the destination clip row by row. It
 * advances a destination index and a mask index together, so that mask pixel (0,0) lines up with
 * destination pixel (dstX, dstY). Each channel mixes the source and destination with factors built
 * from that channel's mask byte and the source alpha, and the result overwrites the destination
 * pixel.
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

public class ComposeDisjointXor implements IComposer {

    /**
     * Mask pixels are read as ints from a DataBufferInt, since compose casts the buffer to that
     * type. The red factor is taken from bits 0-7 and blue from bits 16-23, the reverse of the
     * destination's order.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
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
        // Only index 0 of the source storage is read, so every destination pixel sees the same
        // source color and alpha, which sits in bits 24-31.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extent is composited, so the mask must then cover the
        // drawable from (dstX, dstY) onward.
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

            // Box x2 and y2 are exclusive. Each box must lie inside the mask area placed at (dstX,
            // dstY), otherwise the mask index reads the wrong mask row or falls outside the array.
            for (int y = dy1; y < dy2; y++) {
                // The row start is row times stride plus the box's left edge. For example, stride
                // 640, y=2 and dx1=5 give 1285.
                int dstix = 0 + (y * dstStride) + dx1;
                int maskix = 0 + ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = 0xFF & (mv);
                    int faDivG = 0xFF & (mv >>> 8);
                    int faDivB = 0xFF & (mv >>> 16);

                    // destination has no alpha, so the numerator (1 - dest alpha) is 0
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;
                    // A zero mask channel yields Integer.MAX_VALUE, clamped here to 255, and the
                    // mask then weights the source to 0 on that channel. Any nonzero mask channel
                    // gives 0.
                    faR = (faR > 255) ? 255 : faR;
                    faG = (faG > 255) ? 255 : faG;
                    faB = (faB > 255) ? 255 : faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;


                    // Multiplying by 255 and dividing by 255 leaves 255 minus the source alpha
                    // times the mask channel unchanged, so the clamps below never change it. For
                    // example, an opaque source with a mask channel of 64 gives 191.
                    int fbR = (255 - (sv >>> 24) * (0xFF & (mv)) / 255) * 255 / 255;
                    int fbG = (255 - (sv >>> 24) * (0xFF & (mv >>> 8)) / 255) * 255 / 255;
                    int fbB = (255 - (sv >>> 24) * (0xFF & (mv >>> 16)) / 255) * 255 / 255;
                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;


                    // clamp
                    int dr = (((sv >>> 16) & 0xFF) * faR + ((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    dr = (dr > 255) ? 255 : dr;
                    int dg = (((sv >>> 8) & 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    dg = (dg > 255) ? 255 : dg;
                    int db = ((sv & 0xFF) * faB + (dv & 0xFF) * fbB + 127) / 255;
                    db = (db > 255) ? 255 : db;

                    // The top byte is written as 0 because the destination keeps no alpha.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;


                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
