package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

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
     * Per-channel mask with its origin at (dstX, dstY) on the destination. The clip boxes must
     * fall inside it after that offset.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture,
            final Picture dstPicture,
            Region dstClipOnSurface,
            final int srcX,
            final int srcY,
            final int dstX,
            final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // 1x1 repeating source: a single pixel for the whole area
        final int sv = srcRawStorage[0];

        final DataBufferInt dataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = dataBuffer.getData();
        // Rows are stepped by the image width, so the int mask raster is taken to be tightly
        // packed.
        final int maskStride = maskImage.getWidth();

        // Without a clip, the whole drawable extent is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride + dx1;
                // Destination coordinates minus (dstX, dstY) locate the mask pixel, and maskix
                // then advances alongside dstix.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);

                for (int x = dx1; x<dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = (mv >>> 24);
                    int faDivR = (mv >>> 16)&0xff;
                    int faDivG = (mv >>> 8)&0xff;
                    int faDivB = (mv)&0xff;

                    // A zero mask channel gives MAX_VALUE, clamped to Fa=255, yet the source term
                    // stays zero because it is scaled by that same channel. Example: destination
                    // alpha 0 and mask 255 give 255, so Fa=255. An opaque destination gives 0.
                    int faA = faDivA == 0? Integer.MAX_VALUE :(255*(255-(dv >>> 24)))/faDivA;
                    int faR = faDivR == 0? Integer.MAX_VALUE :(255*(255-(dv >>> 24)))/faDivR;
                    int faG = faDivG == 0? Integer.MAX_VALUE :(255*(255-(dv >>> 24)))/faDivG;
                    int faB = faDivB == 0? Integer.MAX_VALUE :(255*(255-(dv >>> 24)))/faDivB;

                    // Fa = min(1, (1-Ab)/Aa)
                    faA = faA > 255? 255 :faA;
                    faR = faR > 255? 255 :faR;
                    faG = faG > 255? 255 :faG;
                    faB = faB > 255? 255 :faB;

                    int fbDiv = (dv >>> 24);
                    // Zero destination alpha yields MAX_VALUE, and so Fb=0. An opaque destination
                    // with mask 255 gives 0, so Fb=255 and the destination is kept. With mask 0 it
                    // gives 255, so Fb=0.
                    int fbA = fbDiv == 0? Integer.MAX_VALUE :(255*(255-(mv >>> 24)))/fbDiv;
                    int fbR = fbDiv == 0? Integer.MAX_VALUE :(255*(255 - ((mv >>> 16)&0xff)))/fbDiv;
                    int fbG = fbDiv == 0? Integer.MAX_VALUE :(255*(255 - ((mv >>> 8)&0xff)))/fbDiv;
                    int fbB = fbDiv == 0? Integer.MAX_VALUE :(255*(255 - (mv&0xff)))/fbDiv;

                    // Fb = 1 - min(1, (1-Aa)/Ab)
                    fbA = fbA > 255 ? 0 :255 - fbA;
                    fbR = fbR > 255 ? 0 :255 - fbR;
                    fbG = fbG > 255 ? 0 :255 - fbG;
                    fbB = fbB > 255 ? 0 :255 - fbB;

                    // src*Fa + dst*Fb, clamped
                    int da = (faDivA*faA + (dv >>> 24)*fbA + 127)/255;
                    // The two weighted terms together can pass 255, so the sum is clamped to keep
                    // the shift inside one byte.
                    da = da > 255?255:da;

                    // The source's low byte feeds red, bits 8..15 green and bits 16..23 blue. Each
                    // is premultiplied by its mask channel with rounding before Fa applies.
                    int dr = (((sv&0xff)*faDivR + 127)/255*faR + ((dv >>> 16)&0xff)*fbR + 127)/255;
                    dr = dr > 255?255:dr;

                    int dg = (((sv >>> 8 & 0xff)*faDivG + 127)/255*faG + ((dv >>> 8)&0xff)*fbG + 127)/255;
                    dg = dg > 255?255:dg;

                    int db = (((sv >>> 16 & 0xff)*faDivB + 127)/255*faB + (dv&0xff)*fbB + 127)/255;
                    db = db > 255?255:db;

                    // The channels are packed into the destination as alpha, red, green, blue from
                    // the high byte down.
                    dstRawStorage[dstix] = (da << 24)|(dr << 16)|(dg << 8)|(db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
