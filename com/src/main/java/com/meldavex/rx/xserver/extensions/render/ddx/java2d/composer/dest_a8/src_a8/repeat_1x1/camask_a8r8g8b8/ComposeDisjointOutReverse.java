/*
 * Updates an 8-bit alpha destination in place, each byte from its own old value, one source alpha
 * byte shared by all pixels and the alpha of the matching mask pixel. compose visits every box of
 * the clip, or the drawable's full extents when no clip is given, and lines each destination row
 * up with a mask row offset by dstX and dstY.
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
 * Scales each destination alpha by min(255, 255*(255-ma)/da)/255, where ma is the single source
 * alpha times the mask alpha.
 */
public class ComposeDisjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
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
        // The single source byte is the constant source alpha for all pixels; srcX and srcY are
        // not read.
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
                // Every clip box must fall within the mask placed at (dstX, dstY), or this index
                // leaves the array.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int ma = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
                    int fbDiv = (dv & 0xff);
                    // a zero destination alpha saturates the factor, which then clamps to 255
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - ma)) / fbDiv);
                    // A factor of 255 leaves da unchanged, so any destination with da <= 255 - ma
                    // is untouched. For example, ma=200 and da=100 give 255*55/100 = 140 and a
                    // result of (14000+127)/255 = 55.
                    fbA = (fbA > 255) ? 255 : fbA;

                    int da = ((dv & 0xff) * fbA + 127) / 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }

}
