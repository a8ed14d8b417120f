/*
 * Multiplies every destination channel by the rounded product of the a8 source alpha and the
 * matching mask channel, over 255. A pixel keeps its colour only where both the source and the
 * mask are full. compose takes the caller's clip, or the drawable's extent when none is given, and
 * moves a negative source origin onto the destination. It trims each clip box to the source's
 * extent at the destination offset. It then rewrites the covered pixels row by row, with the
 * mask's origin at (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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
 * Composites into a b8g8r8 int surface through a per-channel r8g8b8 mask. The source's extent and
 * alpha are used, never its colour.
 */
public class ComposeDisjointInReverse implements IComposer {
    /**
     * Packed ints, one per pixel, with row length taken as the image width.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // A null clip means the whole drawable, so only the source's extent limits the change.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Adding the negative offset to dstX and zeroing srcX keeps dstX - srcX constant: srcX -5
        // with dstX 0 becomes srcX 0 with dstX 5.
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }


        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The bounds are dstX and dstY below, and the source's translated far edges plus the
            // offset above; a box left empty skips the loops.
            if(dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;


            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];
                    // The source index is the destination position minus the offset, and 0xff
                    // turns the signed byte into alpha 0 to 255.
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    // The factor is first 255 - m, then the subtraction below turns it into m.
                    // Mask 255 under an opaque source keeps the channel, and mask 0 clears it.
                    final int fbDiv = 0xFF;
                    // With source alpha 128 and mask 255, the rounded product is 128, the first
                    // factor is 127, and after the subtraction the channel is scaled by 128.
                    int fbR = (255 - ((sa * (mv >>> 16 & 0xFF) + 127) / 255)) * 0xFF / fbDiv;
                    int fbG = (255 - ((sa * (mv >>> 8 & 0xFF) + 127) / 255)) * 0xFF / fbDiv;
                    int fbB = (255 - ((sa * (mv & 0xFF) + 127) / 255)) * 0xFF / fbDiv;
                    fbR = fbR > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - fbR;
                    fbG = fbG > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - fbG;
                    fbB = fbB > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - fbB;

                    // Mask bits 16 to 23 scale destination bits 0 to 7, and mask bits 0 to 7 scale
                    // bits 16 to 23; channel 100 with factor 128 gives (12800 + 127) / 255 = 50.
                    int dr = ((dv & 0xFF) * fbR + 0x7F) / 0xFF;
                    int dg = ((dv >>> 8 & 0xFF) * fbG + 0x7F) / 0xFF;
                    int db = ((dv >>> 16 & 0xFF) * fbB + 0x7F) / 0xFF;

                    // The top byte of the written pixel is always zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
