/*
 * Mixes a source picture into a destination picture under a mask image with one weight per color
 * channel, and writes in place into the destination's int array. compose pulls the raw arrays and
 * strides of both drawables and the mask, and moves a negative source origin onto the destination.
 * It clips every destination clip box to the source rectangle mapped into destination space. Per
 * channel with mask byte m, the result is the source weighted by m plus the destination weighted
 * by 255 - m. So m=0 keeps d, and m=255 gives s, since (255*s + 127)/255 = s.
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

public class ComposeDisjointAtop implements IComposer {
    /**
     * Supplies the per-channel weights at (x - dstX, y - dstY). The raster must be int-backed for
     * the cast in compose to succeed.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Visits each clip box row by row and advances the source, destination and mask indexes
     * together, one int per pixel.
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

            // A null clip stands for the destination drawable's whole extents.
            if (dstClipOnSurface == null)
                dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

            // For example, srcX=-4, dstX=6 turns into srcX=0, dstX=10, so both the destination and
            // the mask start four pixels later.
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

                // Keeps only the part of the box covered by the source. With dstX=10, srcX=0,
                // width 30 and zero translation, x runs over [10, 40). A box outside gives an
                // empty range and nothing is drawn.
                if (dx1 < srcX+toDestX)
                    dx1 = srcX+toDestX;
                if (dy1 < srcY+toDestY)
                    dy1 = srcY+toDestY;
                if (dx2 > srcX2+toDestX)
                    dx2 = srcX2+toDestX;
                if (dy2 > srcY2+toDestY)
                    dy2 = srcY2+toDestY;

                for(int y=dy1;y<dy2;y++) {
                    // Source columns come from the destination x minus toDestX, while the mask
                    // column is measured from dstX.
                    srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                    dstix = y*dstStride + dx1;
                    maskix = (y-dstY)*maskStride + (dx1-dstX);

                    for (int x=dx1;x<dx2;x++) {
                        sv = srcRawStorage[srcix];
                        dv = dstRawStorage[dstix];
                        mv = maskRawStorage[maskix];

                        // The low mask byte weights red, which is the destination's low byte but
                        // bits 16-23 of the source. Blue is paired the other way round.
                        int faDivR = mv&0xff;
                        int faDivG = (mv>>>8)&0xff;
                        int faDivB = (mv>>>16)&0xff;

                        // 0*255/m is 0 for any nonzero m, so faR becomes 255. Only m=0 hits
                        // MAX_VALUE and gives faR = 0. The source channel, weighted by its mask
                        // channel, is taken wherever that mask channel is nonzero.
                        int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0x00*0xff)/faDivR;
                        int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0x00*0xff)/faDivG;
                        int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0x00*0xff)/faDivB;
                        faR = (faR > 0xff) ? 0 : 0xff - faR;
                        faG = (faG > 0xff) ? 0 : 0xff - faG;
                        faB = (faB > 0xff) ? 0 : 0xff - faB;

                        // Disjoint:
                        int fbDiv = 0xff;

                        // 255*(255-m)/255 is exactly 255 - m, so the cap below never applies. For
                        // example, m=128 gives 127.
                        int fbR = (0xff * (0xff-(mv&0xff))) / 0xff;
                        int fbG = (0xff * (0xff-((mv>>>8)&0xff))) / 0xff;
                        int fbB = (0xff * (0xff-((mv>>>16)&0xff))) / 0xff;
                        if(fbR > 0xff) fbR = 0xff;
                        if(fbG > 0xff) fbG = 0xff;
                        if(fbB > 0xff) fbB = 0xff;

                        // For s=200, d=100, m=128: faR=255 and fbR=127, and (25600+12700+127)/255
                        // = 150. The weights sum to 255, so the cap only guards the result.
                        dr = ((((sv>>>16)&0xff) * faDivR * faR / 255) + ((dv&0xff) * fbR) + 127) / 255;
                        if(dr > 0xff) dr = 0xff;
                        dg = ((((sv>>>8)&0xff) * faDivG * faG / 255) + (((dv>>>8)&0xff) * fbG) + 127) / 255;
                        if(dg > 0xff) dg = 0xff;
                        db = (((sv&0xff) * faDivB * faB / 255) + (((dv>>>16)&0xff) * fbB) + 127) / 255;
                        if(db > 0xff) db = 0xff;

                        // Rebuilds the destination word with blue high and red low, and sets the
                        // top byte to zero.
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
