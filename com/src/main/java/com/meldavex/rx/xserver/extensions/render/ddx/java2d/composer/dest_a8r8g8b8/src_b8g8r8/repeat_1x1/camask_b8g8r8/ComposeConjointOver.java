/*
 * Lays the single source colour, weighted per channel by a component-alpha mask, over the
 * destination and writes the sum back in place. For each channel, the destination part is scaled
 * by 0xFF minus the ratio of the mask channel to the destination alpha, floored at 0, and the sum
 * is clamped to 0xFF. compose reads the source colour once from the first element of the source
 * storage. It then walks the region's boxes row by row, with mask and destination indices
 * advancing together from the mask origin at (dstX, dstY).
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

public class ComposeConjointOver implements IComposer {
    /**
     * Component-alpha mask read through its DataBufferInt with its width as row stride; compose
     * only reads it.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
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
        int [] mpixels = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int mstride = maskImage.getWidth();
        
        // A null region means the full extents of the destination drawable.
        if (dstRegion == null) {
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
                // The mask index is taken relative to (dstX, dstY) so that it moves in step with
                // dstix.
                int maskix = (y - dstY)*mstride + (dx1 - dstX);
                for (x = dx1; x < dx2; ++x) {
                    int dv = dpixels[dstix];
                    int mv = mpixels[maskix];
                    {
                        int a, fbA, fbR, fbG, fbB;

                        // per-channel destination factor: 0xFF minus the mask channel over the destination alpha, floored at 0
                        {
                            int Din = (dv >>> 24);
                            // fbA always ends at 0, because 0xFF*0xFF/Din is at least 0xFF and Din
                            // == 0 gives Integer.MAX_VALUE, and the floor step maps both to 0.
                            fbA = (Din == 0) ? Integer.MAX_VALUE : (0xFF*0xFF/Din);
                            // A zero destination alpha gives 0 for every channel factor, so only
                            // the masked source remains; a zero mask channel gives 0xFF and keeps
                            // that destination channel whole.
                            fbR = (Din == 0) ? Integer.MAX_VALUE : (0xFF*(0xFF & mv)/Din);
                            fbG = (Din == 0) ? Integer.MAX_VALUE : (0xFF*(0xFF & (mv >>> 8))/Din);
                            fbB = (Din == 0) ? Integer.MAX_VALUE : (0xFF*(0xFF & (mv >>> 16))/Din);
                            fbA = (fbA > 0xFF) ? 0x00 : (0xFF-fbA);
                            fbR = (fbR > 0xFF) ? 0x00 : (0xFF-fbR);
                            fbG = (fbG > 0xFF) ? 0x00 : (0xFF-fbG);
                            fbB = (fbB > 0xFF) ? 0x00 : (0xFF-fbB);
                        }

                        // With fbA at 0 this is (65025+127)/255 = 255, so the stored alpha is
                        // always 0xFF.
                        a = ((0xFF*1)*(0xFF) + (dv >>> 24)*fbA + 0x7F)/0xFF;
                        a = (a > 0xFF) ? 0xFF : a;
                        // Example: destination alpha 0xFF and mask red 0x80 give fbR = 127, so
                        // source red 200 over destination red 100 gives (25600+12700+127)/255 =
                        // 150.
                        int r = 0xFF & sv;
                        // The source channel is weighted by its mask channel; the sum with the
                        // scaled destination is clamped to 0xFF.
                        r = ((0xFF & mv)*r*1 + (dv >>> 16 & 0xFF)*fbR + 0x7F)/0xFF;
                        r = (r > 0xFF) ? 0xFF : r;
                        int g = (sv >>> 8) & 0xFF;
                        g = ((0xFF & (mv >>> 8))*g*1 + (dv >>> 8 & 0xFF)*fbG + 0x7F)/0xFF;
                        g = (g > 0xFF) ? 0xFF : g;
                        int b2 = (sv >>> 16) & 0xFF;
                        b2 = ((0xFF & (mv >>> 16))*b2*1 + (dv & 0xFF)*fbB + 0x7F)/0xFF;
                        b2 = (b2 > 0xFF) ? 0xFF : b2;
                        // The clamps above keep each channel within a byte, so the shifts pack
                        // without overlap.
                        dpixels[dstix] = (a << 24) | (r << 16) | (g << 8) | (b2);
                
                    }
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
