/*
 * Combines a source picture with a destination picture under a per-channel mask image and
 * overwrites the destination's int pixels in place. compose takes the raw arrays and strides of
 * the two drawables and the mask, and moves a negative source origin onto the destination origin.
 * It then intersects each destination clip box with the source rectangle mapped into destination
 * space. For each pixel, the mask byte of a channel yields a weight for the source and another for
 * the destination, and the weighted sum is rounded and capped at 255.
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

public class ComposeConjointXor implements IComposer {
    /**
     * Gives the per-channel mask, addressed from the adjusted destination origin. The cast in
     * compose needs an int-backed raster.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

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

            // When no clip is given, the full drawable extents of the destination are used.
            if (dstClipOnSurface == null)
                dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

            // For example, srcY=-5, dstY=4 becomes srcY=0, dstY=9, which skips the source rows
            // above its top edge.
            if (srcX < 0) {
                dstX -= srcX;
                srcX = 0;
            }

            if (srcY < 0) {
                dstY -= srcY;
                srcY = 0;
            }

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

                // Limits the box to where the source lands in the destination. An empty result
                // leaves dx1 >= dx2 or dy1 >= dy2, and the loops do not run.
                if (dx1 < srcX+toDestX)
                    dx1 = srcX+toDestX;
                if (dy1 < srcY+toDestY)
                    dy1 = srcY+toDestY;
                if (dx2 > srcX2+toDestX)
                    dx2 = srcX2+toDestX;
                if (dy2 > srcY2+toDestY)
                    dy2 = srcY2+toDestY;

                for(int y=dy1;y<dy2;y++) {
                    // Each row restarts all three indexes from its own array's stride, so the
                    // buffers may differ in width.
                    srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                    dstix = y*dstStride + dx1;
                    maskix = (y-dstY)*maskStride + (dx1-dstX);

                    for (int x=dx1;x<dx2;x++) {
                        sv = srcRawStorage[srcix];
                        dv = dstRawStorage[dstix];
                        mv = maskRawStorage[maskix];

                        int faDivR = mv&0xff;
                        int faDivG = (mv>>>8)&0xff;
                        int faDivB = (mv>>>16)&0xff;

                        // 65025/m never drops below 255 for m in 1..255, and m=0 maps to
                        // MAX_VALUE, so every faR ends up 0. For example, m=100 gives 650, which
                        // becomes 0.
                        int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0xff*0xff)/faDivR;
                        int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0xff*0xff)/faDivG;
                        int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0xff*0xff)/faDivB;
                        faR = (faR > 0xff) ? 0 : 0xff - faR;
                        faG = (faG > 0xff) ? 0 : 0xff - faG;
                        faB = (faB > 0xff) ? 0 : 0xff - faB;

                        int fbDiv = 0xff;

                        // 255*m/255 is exactly m, and since m is at most 255 the next step always
                        // yields 255 - m.
                        int fbR = (0xff * (mv&0xff)) / 0xff;
                        int fbG = (0xff * ((mv>>>8)&0xff)) / 0xff;
                        int fbB = (0xff * ((mv>>>16)&0xff)) / 0xff;
                        fbR = (fbR > 0xff) ? 0 : 0xff - fbR;
                        fbG = (fbG > 0xff) ? 0 : 0xff - fbG;
                        fbB = (fbB > 0xff) ? 0 : 0xff - fbB;

                        // The source term is 0, so dr = (d*(255-m) + 127)/255. With d=200 and
                        // m=128 that is 25527/255 = 100.
                        dr = ((((sv>>>16)&0xff) * faR) + ((dv&0xff) * fbR) + 127) / 255;
                        if(dr > 0xff) dr = 0xff;
                        dg = ((((sv>>>8)&0xff) * faG) + (((dv>>>8)&0xff) * fbG) + 127) / 255;
                        if(dg > 0xff) dg = 0xff;
                        db = (((sv&0xff) * faB) + (((dv>>>16)&0xff) * fbB) + 127) / 255;
                        if(db > 0xff) db = 0xff;

                        // Packs blue into bits 16-23 and red into the low byte, and leaves the top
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
