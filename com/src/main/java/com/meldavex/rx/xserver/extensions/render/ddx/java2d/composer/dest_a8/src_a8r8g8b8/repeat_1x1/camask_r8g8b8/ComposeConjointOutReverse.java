package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Optimizing Composer for software composition for:
 * op=ConjointOutReverse, srcFormat=A8R8G8B8, dstFormat=A8, srcRepeat=TRUE, maskFormat=X24R8G8B8, maskComponentAlpha=TRUE
 */

public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Compose source to destination
     *
     * @param srcPicture source
     * @param dstPicture destination
     * @param dstClipOnSurface region relative to destination Drawable, where composition should happen
     * @param srcX x offset from source Drawable origin
     * @param srcY y offset from source Drawable origin
     * @param dstX x offset from destination Drawable origin
     * @param dstY y offset from destination Drawable origin
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // Without a clip region, the whole destination drawable is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box: dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                // The A8 destination holds one byte per pixel, so a row starts at y times the
                // stride plus the box's left edge.
                int dstix = y * dstStride + dx1;
                // Mask coordinates are taken relative to the destination origin dstX, dstY. The
                // mask width serves as its row stride, so mask rows must be packed.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    //fbComposeConjointOutRev
                    int fbDiv = (dv & 0x0ff) ;
                    // A zero alpha would divide by zero. The maximum int is used instead, so the
                    // next line turns it into 0.
                    int fbA = fbDiv == 0 ? 0x7fffffff : (255 * (sv >>> 24))/fbDiv;
                    // Where the source alpha is at least the destination alpha the quotient is at
                    // least 255, so fbA ends at 0. Source 64 over 128 gives 127, so fbA is 128.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    // Adding 0x7f before dividing by 255 rounds to the nearest value instead of
                    // truncating.
                    int da = ((dv & 0x0ff) * fbA + 0x7f) / 255;

                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
