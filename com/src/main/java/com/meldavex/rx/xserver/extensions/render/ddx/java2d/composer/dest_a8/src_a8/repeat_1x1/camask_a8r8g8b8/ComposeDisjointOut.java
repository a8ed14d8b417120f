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
 * Replaces each destination alpha with the single source alpha times the mask alpha, scaled by a
 * factor from the destination alpha and that product. The old destination value survives only
 * through that factor.
 */
public class ComposeDisjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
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
        // Only the first source byte is read, so srcX and srcY have no effect.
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
                // Mask pixel (0,0) lines up with destination (dstX, dstY). For example, dstX=10
                // and dstY=5, with a box starting at (12,7) and a mask width of 20, start at index
                // 2*20+2 = 42.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                    // a zero source times mask alpha saturates the factor, which then clamps to 255
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xff)) / faDivA);
                    faA = (faA > 255) ? 255 : faA;

                    // For example, sv=255, da=100 and ma=200 give faDivA 200, a factor of
                    // 255*155/200 = 197 and a result of (200*197+127)/255 = 155.
                    int da = (faDivA * faA + 127) / 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
