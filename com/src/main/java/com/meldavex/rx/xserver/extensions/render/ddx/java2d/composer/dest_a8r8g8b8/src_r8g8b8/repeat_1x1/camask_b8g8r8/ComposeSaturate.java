/*
 * Adds one constant source colour, scaled per channel by a mask, onto a packed ARGB destination
 * with saturation. The mask's low byte weights red, the next byte green and the third blue. For
 * each clipped pixel the masked source share is limited by the alpha room the destination has
 * left, divided by that channel's mask value, and then added to the destination channel. The
 * source colour is the first word of the source storage, and without a clip the whole drawable
 * extents are processed.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer {
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }
    
    public void compose(Picture picSrc, Picture picDst, Region rclip, int xSrc, int ySrc, int xDst, int yDst) {
        IDDXDrawable surfaceOwner = picDst.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = picSrc.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstData = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcData = (int[]) srcBuffer.getRawStorage();
        int srcValue = srcData[0];
        int[] maskData = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if (rclip == null) {
            rclip = RegionFactory.getInstance().createRegion(picDst.getDrawable().getDrawableExtents());
        }
        
        for(Box box : rclip) {
            int x1 = box.getX1();
            int y1 = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            for (int y = y1; y < y2; y++) {
                int j = y * dstStride + x1;
                // Mask pixels are addressed relative to the destination origin (xDst, yDst), row
                // by row using the mask width.
                int mi = (y - yDst) * maskStride + (x1 - xDst);

                for (int x = x1; x < x2; x++) {
                    int dstValue = dstData[j];
                    int maskValue = maskData[mi];
                    int faDivA = 255;           // source format has no alpha channel
                    int faDivR = maskValue & 0xff;
                    int faDivG = (maskValue >>> 8 ) & 0xff;
                    int faDivB = (maskValue >>> 16 ) & 0xff;                    
                    // Since faDivA is 255 this is exactly 255 minus the destination alpha, so da
                    // below becomes 255 for every pixel.
                    int faA = (255 * (255 - (dstValue >>> 24))) / faDivA;
                    // A zero mask channel takes Integer.MAX_VALUE instead of dividing by zero. It
                    // is clamped to 255 below, and the masked source for that channel is 0 anyway.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (255 - (dstValue >>> 24))) / (faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (255 - (dstValue >>> 24))) / (faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (255 - (dstValue >>> 24))) / (faDivB);

                    // Clamping before use keeps each product small. With destination alpha 0 and
                    // any nonzero mask the factor is at least 255 and ends at 255. Destination
                    // alpha 200 with mask red 100 gives 14025 / 100 = 140.
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int da = faA + (dstValue >>> 24);
                    if (da > 255) da = 255;
                    // The destination term keeps its full weight, so the result is the destination
                    // channel plus the rounded masked source share. The sum can exceed 255, which is why
                    // it is clamped.
                    int dr = (((((((srcValue >>> 16) & 0xff) * (maskValue & 0xff) + 127) / 0xff) * faR)) + (0xff * ((dstValue >>> 16) & 0xff)) + 127) / 0xff;
                    // Example: source red 200 with mask red 128 gives a masked share of 100. Over
                    // destination red 180 with alpha 0 the sum is (25500 + 45900 + 127) / 255 =
                    // 280, clamped to 255.
                    if (dr > 255) dr = 255;
                    int dg = (((((((srcValue >>> 8) & 0xff) * ((maskValue >>> 8) & 0xff) + 127) / 0xff) * faG)) + (0xff * ((dstValue >>> 8) & 0xff)) + 127) / 0xff;
                    if (dg > 255) dg = 255;
                    int db = ((((((srcValue) & 0xff) * ((maskValue >>> 16) & 0xff) + 127) / 0xff) * faB) + (0xff * ((dstValue) & 0xff)) + 127) / 0xff;
                    if (db > 255) db = 255;

                    dstData[j] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                    j++;
                    mi++;
                }
            }
        }
    }
}
