/*
 * Scales each destination channel inside the clip by the rounded product of the source alpha byte
 * and the matching mask channel. Bright mask channels under an opaque source keep the destination,
 * and dark ones clear it. The factor is built as 255 minus the product and then inverted back. The
 * source alpha is read once from the first byte of the source buffer. Each destination row is
 * matched to the mask row at the same position less dstX and dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * Composer for a b8g8r8 destination with a per-channel a8r8g8b8 mask. Each destination channel is
 * scaled in place by the matching mask channel times the source alpha.
 */
public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Mask with per-channel coverage in bits 16-23, 8-15 and 0-7; its top byte is not read.
     */
    private final BufferedImage maskImage;


    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // The mask must be int-backed for this cast to succeed.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

        // A null clip falls back to the destination drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            // Box edges are inclusive at x1 and y1 and exclusive at x2 and y2.
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask row is y-dstY and its column starts at dx1-dstX. Boxes reaching outside
                // the mask make the read throw.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int  x= dx1; x < dx2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int dRawAlpha = 0;

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>>  8) & 0xff;
                    int faDivB = (mv       ) & 0xff;

                    int faR = faDivR == 0 ? 0x7fffffff : dRawAlpha*255/faDivR;
                    int faG = faDivG == 0 ? 0x7fffffff : dRawAlpha*255/faDivG;
                    int faB = faDivB == 0 ? 0x7fffffff : dRawAlpha*255/faDivB;

                    /* Saturate */
                    faR = faR > 255 ? 255 : faR;
                    faG = faG > 255 ? 255 : faG;
                    faB = faB > 255 ? 255 : faB;

                    int fbDiv = 255;
                    // 255*(255-m)/255 is exactly 255-m, never above 255, with m the mask channel
                    // times the source alpha.
                    int fbR = (255*(255-((sa * ((mv >>> 16) & 0xff) + 127) / 255)))/255;
                    int fbG = (255*(255-((sa * ((mv >>>  8) & 0xff) + 127) / 255)))/255;
                    int fbB = (255*(255-((sa * ((mv       ) & 0xff) + 127) / 255)))/255;

                    // Inverting again gives fb = m. A zero mask channel clears the destination
                    // channel and 255 under an opaque source keeps it.
                    fbR = fbR > 255 ? 0 : 255-fbR;
                    fbG = fbG > 255 ? 0 : 255-fbG;
                    fbB = fbB > 255 ? 0 : 255-fbB;

                    // Example: source alpha 255 and mask 51 give factor 51, so a channel of 100
                    // becomes (5100+127)/255=20.
                    final int dr = ((dv & 0xff       )*fbR + 127)/255;
                    final int dg = (((dv >>>  8) & 0xff)*fbG + 127)/255;
                    final int db = (((dv >>> 16) & 0xff)*fbB + 127)/255;

                    // Channels return to the positions they were read from, and the top byte
                    // becomes zero.
                    dstRawStorage[dstix] = db << 16 | dg << 8 | dr;
                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
