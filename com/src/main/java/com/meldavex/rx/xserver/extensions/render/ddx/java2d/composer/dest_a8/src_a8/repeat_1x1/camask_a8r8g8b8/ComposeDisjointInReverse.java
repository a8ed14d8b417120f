/*
 * Rewrites an 8-bit alpha destination in place from its old value, one constant source alpha byte
 * and the alpha of the mask pixel at the same spot. compose walks each box of the clip, or of the
 * whole drawable when the clip is null, row by row, with the mask's origin placed at (dstX, dstY).
 */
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
 * Scales each destination alpha byte by a factor built from the single source alpha times the mask
 * alpha (ma) and the destination's own alpha.
 */
public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // Only the first source byte is read, so it serves as the source alpha for every pixel;
        // srcX and srcY go unused.
        byte sv = srcRawStorage[0];

        // The cast requires an int-backed mask with one packed pixel per int, and the stride
        // assumes rows exactly as long as the image width.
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
                // Every clip box must lie inside the mask placed at (dstX, dstY), or this index
                // leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int ma = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                    int fbDiv = (dv & 0xff);
                    // a zero destination alpha saturates the factor, which then clamps to 0
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * (255 - ma) / fbDiv);
                    // This yields max(0, 255 - 255*(255-ma)/da). For example, ma=200 and da=100
                    // give 14025/100 = 140, a factor of 115 and a result of (11500+127)/255 = 45.
                    fbA = (fbA > 255) ? 0 : 255 - fbA;
                    int da = ((dv & 0xff) * fbA + 127) / 255;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
