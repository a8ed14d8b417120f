package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Combines the single source alpha times the mask alpha and the destination alpha, each scaled by a
 * factor derived from the other's alpha.
 */
public class ComposeDisjointXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        byte sv = srcRawStorage[0];

        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // a zero divisor saturates a factor, which then clamps to 255
                    int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                    // The source factor is min(255, 255*(255-da)/faDivA), faDivA being sv times the
                    // mask alpha. Both factors use the destination byte read before this pixel is
                    // written.
                    int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv & 0xff))) / faDivA);
                    faA = (faA > 255) ? 255 : faA;

                    int fbDiv = (dv & 0xff);
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - faDivA)) / fbDiv);
                    fbA = (fbA > 255) ? 255 : fbA;

                    // For example, sv=255, da=100 and ma=200 give faA=197 and fbA=140, so the
                    // result is (39400+14000+127)/255 = 209.
                    int sa = (faDivA * faA + (dv & 0xff) * fbA + 127) / 255;
                    // The sum stays within 255; the clamp only guards the byte cast.
                    sa = (sa > 255) ? 255 : sa;

                    dstRawStorage[dstix] = (byte) sa;
                }
            }
        }
    }
}
