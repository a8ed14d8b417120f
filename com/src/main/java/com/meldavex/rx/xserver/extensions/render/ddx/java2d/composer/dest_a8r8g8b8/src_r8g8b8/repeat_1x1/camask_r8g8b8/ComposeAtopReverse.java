/*
 * Composites one constant source colour with a packed ARGB destination by the reverse atop rule,
 * through a per-channel mask in pixel byte order with red in bits 16 to 23. Each clipped pixel
 * receives the masked source scaled by the destination's remaining transparency plus the
 * destination scaled by the mask channel itself. The result alpha becomes 255. The colour comes
 * from the first source word, and without a clip the drawable extents are used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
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
        // A single read suffices because the source repeats one pixel over the whole area.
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
                // The mask pixel for destination (x, y) is (x - xDst, y - yDst), advanced together
                // with j along the row.
                int mi = (y - yDst) * maskStride + (x1 - xDst);

                for (int x = x1; x < x2; x++) {
                    int dstValue = dstData[j];
                    int maskValue = maskData[mi];
                    int fa = 255 - (dstValue >>> 24);
                    int fbA = 255;
                    // The destination keeps the fraction given by the mask channel, since the
                    // opaque source's alpha is 255. A mask of 0 in a channel zeroes both terms, so
                    // that channel becomes 0.
                    int fbR = (maskValue >>> 16) & 0xff;
                    int fbG = (maskValue >>> 8 ) & 0xff;
                    int fbB = maskValue & 0xff;
                    // The two weights sum to 255, so this is (65025 + 127) / 255 = 255 for any
                    // destination alpha.
                    int da = ((255 * fa) + ((dstValue >>> 24) * fbA) + 0x7f) / 0xff;
                    if (da > 255) da = 255;
                    // Destination alpha 0, source red 40 (masked to 20), destination red 90 and mask
                    // red 128 give (5100 + 11520 + 127) / 255 = 65.
                    int dr = (((((((srcValue >>> 16) & 0xff) * ((maskValue >>> 16) & 0xff) + 0x7f) / 0xff) * fa)) + (((dstValue >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
                    if (dr > 255) dr = 255;
                    int dg = (((((((srcValue >>> 8) & 0xff) * ((maskValue >>> 8) & 0xff) + 0x7f) / 0xff) * fa)) + (((dstValue >>> 8) & 0xff) * fbG) + 0x7f) / 0xff;
                    if (dg > 255) dg = 255;
                    int db = ((((((srcValue) & 0xff) * ((maskValue) & 0xff) + 0x7f) / 0xff) * fa) + (((dstValue) & 0xff) * fbB) + 0x7f) / 0xff;
                    if (db > 255) db = 255;

                    dstData[j] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                    j++;
                    mi++;
                }
            }
        }
    }
}
