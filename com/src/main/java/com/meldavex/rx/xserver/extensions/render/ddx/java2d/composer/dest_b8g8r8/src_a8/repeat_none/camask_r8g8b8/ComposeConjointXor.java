/*
 * Scales each destination channel by 255 minus the rounded product of the a8 source alpha and the
 * matching mask channel, divided by 255, which darkens the destination and never brightens it.
 * compose picks the caller's clip, or the whole destination drawable when none is given. It then
 * moves a negative source origin onto the destination and trims every clip box to the source's
 * extent placed at the destination offset. Inside each trimmed box it walks rows with a
 * destination index and a mask index kept in step. The source byte comes from the same position
 * minus the offset.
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
 * Composites into a b8g8r8 int surface through a per-channel r8g8b8 mask. Only the source alpha is
 * read, and the source's extent limits which pixels change.
 */
public class ComposeConjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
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
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Shifting both origins by the same amount keeps dstX - srcX fixed while avoiding negative
        // source columns: srcX -3 with dstX 10 becomes srcX 0 with dstX 13, and the offset stays
        // 13.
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

            // srcX + toDestX equals dstX, so the box is trimmed to [dstX, srcX2 + toDestX) across
            // and likewise down; a box wholly outside ends with x1 >= x2 or y1 >= y2 and the loops
            // skip it.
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
                // The mask origin sits at (dstX, dstY); the source column is x minus toDestX, so
                // with offset 13, destination x 20 reads source column 7.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    final int faDivR = (mv >>> 16) & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = mv & 0xFF;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xFF * 0xFF / faDivB;
                    faR = faR > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - faR;
                    faG = faG > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - faG;
                    faB = faB > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - faB;

                    // Each channel factor ends as 255 minus the mask value times the source alpha.
                    // Mask 64 under an opaque source gives factor 191.
                    final int fbDiv = 0xFF;
                    // Adding 127 before dividing by 255 rounds sa times m to the nearest step, and
                    // that product is at most 65025, so it cannot overflow; multiplying by 0xFF
                    // and dividing by fbDiv leaves it unchanged.
                    int fbR = ((sa * (mv >>> 16 & 0xFF) + 127) / 255) * 0xFF / fbDiv;
                    int fbG = ((sa * (mv >>> 8 & 0xFF) + 127) / 255) * 0xFF / fbDiv;
                    int fbB = ((sa * (mv & 0xFF) + 127) / 255) * 0xFF / fbDiv;
                    fbR = fbR > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - fbR;
                    fbG = fbG > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - fbG;
                    fbB = fbB > 0x000000FF ? 0x000000FF - 0x000000FF : 0x000000FF - fbB;

                    // Mask bits 16 to 23 scale destination bits 0 to 7, and mask bits 0 to 7 scale
                    // bits 16 to 23, matching r8g8b8 to b8g8r8; channel 200 with factor 191 gives
                    // (38200 + 127) / 255 = 150.
                    int dr = ((dv & 0xFF) * fbR + 0x7F) / 0xFF;
                    int dg = ((dv >>> 8 & 0xFF) * fbG + 0x7F) / 0xFF;
                    int db = ((dv >>> 16 & 0xFF) * fbB + 0x7F) / 0xFF;


                    // Each channel returns to its own bit position, and the old pixel's top byte
                    // is written as zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                }
            }
        }
    }
}
