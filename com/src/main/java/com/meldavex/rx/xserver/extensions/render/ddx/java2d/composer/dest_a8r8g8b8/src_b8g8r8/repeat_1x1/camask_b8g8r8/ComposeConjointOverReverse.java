/*
 * Lays the destination over the single source colour. Each channel keeps the destination value and
 * adds the mask-weighted source, scaled by 0xFF minus the ratio of destination alpha to the mask
 * channel, floored at 0, and the sum is clamped to 0xFF. compose reads the source colour once from
 * the first element of the source storage. It then walks each box of the region row by row, with
 * destination and mask indices advancing together from the mask origin at (dstX, dstY), and writes
 * the results in place. srcX and srcY are not read.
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

public class ComposeConjointOverReverse implements IComposer {

    /**
     * Component-alpha mask read through its DataBufferInt, with its width as row stride; compose
     * only reads it.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture src, Picture dst, Region dstRegion, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable dst_d = dst.getDrawable().getDDXDrawable();
        IDDXDrawable src_d = src.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer dstBuf = dst_d.getBuffer();
        int [] dpixels = (int[]) dstBuf.getRawStorage();
        int dstride = dstBuf.getStorageStride();
        ISurfaceBuffer srcBuf = src_d.getBuffer();
        int [] spixels = (int[]) srcBuf.getRawStorage();
        // 1x1 repeating source: a single pixel for the whole area
        int sv = spixels[0];
        
        int[] mpixels = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int mstride = maskImage.getWidth();

        // A null region means the full extents of the destination drawable.
        if (dstRegion == null){
            dstRegion = RegionFactory.getInstance().createRegion(dst.getDrawable().getDrawableExtents());
        }
        
        for(Box b : dstRegion){
            int dx1 = b.getX1();
            int dy1 = b.getY1();
            int dx2 = b.getX2();
            int dy2 = b.getY2();

            int x, y;
            for (y = dy1; y < dy2; y++) {
                int dstix = y * dstride + dx1;
                // The mask's origin sits at (dstX, dstY), so maskix and dstix advance together
                // along each row.
                int maskix = (y - dstY)*mstride + (dx1 - dstX);
                for (x = dx1; x < dx2; ++x) {
                    int dv = dpixels[dstix];
                    int mv = mpixels[maskix];
                    {
                        int a, faA, faR, faG, faB;

                        // per-channel source factor: 0xFF minus the destination alpha over the mask channel, floored at 0
                        {
                            // The source alpha is taken as 0xFF, so faA comes out as 0xFF minus
                            // the destination alpha.
                            int Ain = 0xFF;
                            int Dout = 0xFF & (mv);
                            faA = (0xFF*(dv >>> 24)) / Ain;
                            // A zero mask channel yields Integer.MAX_VALUE and hence a factor of
                            // 0, so that channel keeps the destination value; a zero destination
                            // alpha gives a factor of 0xFF, and the full masked source is added.
                            faR = (Dout == 0) ? Integer.MAX_VALUE : (0xFF*(dv >>> 24)) / Dout;
                            Dout = 0xFF & (mv >>> 8);
                            faG = (Dout == 0) ? Integer.MAX_VALUE : (0xFF*(dv >>> 24)) / Dout;
                            Dout = 0xFF & (mv >>> 16);
                            faB = (Dout == 0) ? Integer.MAX_VALUE : (0xFF*(dv >>> 24)) / Dout;
                            faA = (faA > 0xFF) ? 0x00 : (0xFF-faA);
                            faR = (faR > 0xFF) ? 0x00 : (0xFF-faR);
                            faG = (faG > 0xFF) ? 0x00 : (0xFF-faG);
                            faB = (faB > 0xFF) ? 0x00 : (0xFF-faB);
                        }

                        // Adding the destination alpha back to 0xFF minus itself always gives
                        // 0xFF, so the stored alpha is opaque.
                        faA = ((dv >>> 24)+faA);
                        a = (faA > 0xFF) ? 0xFF : faA;
                        // Source red is first weighted by the mask's low byte and rounded to a
                        // byte before the factor is applied.
                        int r = ((0xFF & sv)*(0xFF & mv) + 0x7F)/0xFF;
                        // Example: destination alpha 0x80 and mask red 0xFF give a factor of 127.
                        // Then source red 200, weighted by the mask to 200, over destination red 50
                        // gives (25400+12750+127)/255 = 150.
                        r = ((r)*(faR) + (0xFF)*(dv >>> 16 & 0xFF) + 0x7F)/0xFF;
                        r = (r > 0xFF) ? 0xFF : r;
                        int g = (((sv >>> 8) & 0xFF)*(0xFF & (mv >>> 8)) + 0x7F)/0xFF;
                        g = ((g)*(faG) + (0xFF)*(dv >>> 8 & 0xFF) + 0x7F)/0xFF;
                        g = (g > 0xFF) ? 0xFF : g;
                        int b2 = (((sv >>> 16) & 0xFF)*(0xFF & (mv >>> 16)) + 0x7F)/0xFF;
                        b2 = ((b2)*(faB) + (0xFF)*(dv & 0xFF) + 0x7F)/0xFF;
                        b2 = (b2 > 0xFF) ? 0xFF : b2;
                        // Each channel has been clamped to 0xFF, so the shifts pack without
                        // overlap.
                        dpixels[dstix] = (a << 24) | (r << 16) | (g << 8) | (b2);
                
                    }
                    ++dstix;
                    ++maskix;
                }
            }
            
        }
    }
}
