package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composer for a B8G8R8 destination with a per-channel A8R8G8B8 mask. Each destination channel is
 * scaled by 255 minus the source bit times the matching mask channel.
 */
public class ComposeDisjointAtop implements IComposer {
    private final BufferedImage maskImage;

    /**
     * The mask image must be backed by a DataBufferInt, or compose throws ClassCastException.
     */
    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits: the stride in ints times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are addressed with the image width as stride, so the buffer must hold its rows
        // without padding.
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is clamped to zero, and the destination origin is shifted by
        // the same amount. For example, srcY -5 with dstY 2 becomes srcY 0 with dstY 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
        final int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each clip box is clamped to the source rectangle mapped into destination space. The
            // left and top edges become dstX and dstY. A box left empty runs no iterations.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is aligned to the destination origin, so mask pixel (0,0) sits at
                // (dstX, dstY).
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for (int x = dx1; x < dx2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    final int faDivR = (mv >>> 16) & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = (mv) & 0xFF;

                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0 * 255 - 0) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0 * 255 - 0) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0 * 255 - 0) / faDivB;
                    faR = (faR > 255) ? 0 : (255 - faR);
                    faG = (faG > 255) ? 0 : (255 - faG);
                    faB = (faB > 255) ? 0 : (255 - faB);
                    final int fbDiv = 255;
                    // Mask red is taken from bits 16 to 23 and applied to the destination red in
                    // the low byte. fb is 255 minus the source bit times the mask channel, which is
                    // always within 0..255.
                    int fbR = (255 * (255 - sv * ((mv >>> 16) & 0xFF))) / fbDiv;
                    int fbG = (255 * (255 - sv * ((mv >>> 8) & 0xFF))) / fbDiv;
                    int fbB = (255 * (255 - sv * ((mv) & 0xFF))) / fbDiv;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // destination is stored as B8G8R8: red in the low byte
                    int dr = (((dv) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;
                    // Adding 127 before dividing by 255 rounds to nearest. With the source bit set,
                    // a channel of 200 under a mask of 64 gives fb 191 and a result of 150. A mask
                    // of 0 or a clear bit leaves the channel unchanged, and a mask of 255 under a
                    // set bit clears it. The top byte is always written as zero.

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
