/*
 * Recomputes each destination pixel under a per-channel mask image, using a source picture as the
 * other operand, and writes into the destination's int array in place. compose gathers raw arrays
 * and strides for the two drawables and the mask, moves a negative source origin onto the
 * destination origin, and clips every destination clip box to the mapped source rectangle. For
 * each channel with mask byte m, the source term comes out 0 either way. The stored value is
 * therefore the destination channel scaled by m/255 and rounded, so m=255 keeps d and m=0 clears
 * it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Provides the per-channel mask, read relative to the adjusted destination origin. The cast in
     * compose needs an int-backed raster.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Walks each clip box row by row, stepping the source, destination and mask indexes in
     * lockstep.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        int sv, dv, mv;
        int dstix, srcix, maskix;
        int dr, dg, db;

        {
            final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
            final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
            final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

            final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            final int dstStride = surfaceBuffer.getStorageStride();

            final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
            final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
            final int srcStride = srcBuffer.getStorageStride();

            final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
            final int maskStride = maskImage.getWidth();

            // When the clip is null, the full extents of the destination drawable are filled.
            if (dstClipOnSurface == null)
                dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

            // For example, srcX=-2, dstX=5 becomes srcX=0, dstX=7, so the mask origin moves along
            // with the destination origin.
            if (srcX < 0) {
                dstX -= srcX;
                srcX = 0;
            }

            if (srcY < 0) {
                dstY -= srcY;
                srcY = 0;
            }

            // srcX2 and srcY2 are the source's far edges: its drawable size plus the surface
            // translation from PictureComposeJ2D. toDestX and toDestY carry a source coordinate to
            // destination space.
            final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
            final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
            final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
            final int toDestX = dstX - srcX;
            final int toDestY = dstY - srcY;

            for (Box box: dstClipOnSurface) {
                int dx1 = box.getX1();
                int dy1 = box.getY1();
                int dx2 = box.getX2();
                int dy2 = box.getY2();

                // Confines the box to the source's footprint in the destination. With dstX=7,
                // srcX=0, width 20 and no translation, x covers [7, 27). A box fully outside
                // leaves nothing to draw.
                if (dx1 < srcX+toDestX)
                    dx1 = srcX+toDestX;
                if (dy1 < srcY+toDestY)
                    dy1 = srcY+toDestY;
                if (dx2 > srcX2+toDestX)
                    dx2 = srcX2+toDestX;
                if (dy2 > srcY2+toDestY)
                    dy2 = srcY2+toDestY;

                for(int y=dy1;y<dy2;y++) {
                    // Each row recomputes its start index from that array's own stride. The mask
                    // column is counted from dstX rather than from the source.
                    srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                    dstix = y*dstStride + dx1;
                    maskix = (y-dstY)*maskStride + (dx1-dstX);

                    for (int x=dx1;x<dx2;x++) {
                        sv = srcRawStorage[srcix];
                        dv = dstRawStorage[dstix];
                        mv = maskRawStorage[maskix];

                        // The low mask byte pairs with the destination's low byte and with source
                        // bits 16-23. Bits 16-23 pair with the destination's bits 16-23 and the
                        // source's low byte.
                        int faDivR = mv&0xff;
                        int faDivG = (mv>>>8)&0xff;
                        int faDivB = (mv>>>16)&0xff;

                        // A nonzero m gives 0, and only m=0 gives MAX_VALUE, which is capped to
                        // 255. So the source channel is used only where its mask channel is 0,
                        // where the source weighted by that mask channel is 0.
                        int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0x00*0xff)/faDivR;
                        int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0x00*0xff)/faDivG;
                        int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0x00*0xff)/faDivB;
                        if(faR > 0xff) faR = 0xff;
                        if(faG > 0xff) faG = 0xff;
                        if(faB > 0xff) faB = 0xff;

                        // Disjoint:
                        int fbDiv = 0xff;

                        // The first step gives 255 - m and the second turns that back into m. For
                        // example, m=200 gives 55, then 200.
                        int fbR = (0xff * (0xff-(mv&0xff))) / 0xff;
                        int fbG = (0xff * (0xff-((mv>>>8)&0xff))) / 0xff;
                        int fbB = (0xff * (0xff-((mv>>>16)&0xff))) / 0xff;
                        fbR = (fbR > 0xff) ? 0 : 0xff - fbR;
                        fbG = (fbG > 0xff) ? 0 : 0xff - fbG;
                        fbB = (fbB > 0xff) ? 0 : 0xff - fbB;

                        // When m=0 the source weighted by m is 0, so this is 0. Otherwise it is
                        // (d*m+127)/255. For example, d=200, m=128 gives 25727/255 = 100.
                        dr = ((((sv>>>16)&0xff) * faDivR * faR / 255) + ((dv&0xff) * fbR) + 127) / 255;
                        if(dr > 0xff) dr = 0xff;
                        dg = ((((sv>>>8)&0xff) * faDivG * faG / 255) + (((dv>>>8)&0xff) * fbG) + 127) / 255;
                        if(dg > 0xff) dg = 0xff;
                        db = (((sv&0xff) * faDivB * faB / 255) + (((dv>>>16)&0xff) * fbB) + 127) / 255;
                        if(db > 0xff) db = 0xff;

                        // Writes blue to bits 16-23 and red to the low byte, and leaves the top
                        // byte zero.
                        dstRawStorage[dstix] = ((db << 16) | (dg << 8) | dr);

                        srcix++;
                        dstix++;
                        maskix++;
                    }
                }
            }
        }
    }
}
