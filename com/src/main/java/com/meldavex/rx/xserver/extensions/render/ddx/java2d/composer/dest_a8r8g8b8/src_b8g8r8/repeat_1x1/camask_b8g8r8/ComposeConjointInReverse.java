/*
 * Scales each destination pixel, channel by channel, by a factor taken from a component-alpha mask
 * and the destination's own alpha, writing the result back into the destination's int storage.
 * compose walks every box of the region row by row and reads the destination pixel and the mask
 * pixel at the same offset from (dstX, dstY). The result depends only on the destination and the
 * mask, and srcX and srcY are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointInReverse implements IComposer {
    /**
     * Component-alpha mask whose pixel (0,0) lines up with destination pixel (dstX, dstY); compose
     * casts its buffer to DataBufferInt and only reads it.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture src, Picture dst, Region dstRegion, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dst_d = dst.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer dstBuf = dst_d.getBuffer();
        int [] dpixels = (int[]) dstBuf.getRawStorage();
        int dstride = dstBuf.getStorageStride();
        int [] mpixels = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int mstride = maskImage.getWidth();
        // With no region given, the whole drawable extent is composed.
        if (dstRegion == null){
            dstRegion = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }

        // Boxes are half-open: x2 and y2 are excluded by the loop bounds.
        for(Box b : dstRegion){
            int dx1 = b.getX1();
            int dy1 = b.getY1();
            int dx2 = b.getX2();
            int dy2 = b.getY2();
            
            int x, y;
            for (y = dy1; y < dy2; y++) {
                int dstix = y * dstride + dx1;
                int maskix = (y - dstY)*mstride + (dx1 - dstX);
                for (x = dx1; x < dx2; ++x) {
                    int dv = dpixels[dstix];
                    int mv = mpixels[maskix];
                    {
                        int a, fbA, fbR, fbG, fbB;

                        // per-channel destination factor from the component-alpha mask, capped at 0xFF
                        {
                            // Din is at most 0xFF, so fbA always caps to 0xFF and the alpha byte
                            // comes out unchanged; a zero destination alpha makes every factor
                            // 0xFF and leaves the pixel as it was.
                            int Din = (dv >>> 24);
                            fbA = (Din == 0) ? Integer.MAX_VALUE : (0xFF*0xFF/Din);
                            // Example: destination alpha 0x80 and mask red 0x40 give 255*64/128 =
                            // 127, so destination red 200 becomes (25400+127)/255 = 100.
                            fbR = (Din == 0) ? Integer.MAX_VALUE : (0xFF*(0xFF & mv)/Din);
                            fbG = (Din == 0) ? Integer.MAX_VALUE : (0xFF*(0xFF & (mv >>> 8))/Din);
                            fbB = (Din == 0) ? Integer.MAX_VALUE : (0xFF*(0xFF & (mv >>> 16))/Din);
                            fbA = (fbA > 0xFF) ? 0xFF : fbA;
                            fbR = (fbR > 0xFF) ? 0xFF : fbR;
                            fbG = (fbG > 0xFF) ? 0xFF : fbG;
                            fbB = (fbB > 0xFF) ? 0xFF : fbB;
                        }

                        // Adding 0x7F before dividing by 0xFF rounds each product to the nearest
                        // byte instead of truncating.
                        a = (((dv >>> 24)*fbA) + 0x7F)/0xFF;
                        int r = (((dv >>> 16) & 0xFF)*fbR + 0x7F)/0xFF;
                        int g = (((dv >>> 8) & 0xFF)*fbG + 0x7F)/0xFF;
                        int b2 = ((dv & 0xFF)*fbB + 0x7F)/0xFF;
                        dpixels[dstix] = (a << 24) | (r << 16) | (g << 8) | (b2);
                    }
                    ++dstix;
                    ++maskix;
                }
            }

        }
    }
}
