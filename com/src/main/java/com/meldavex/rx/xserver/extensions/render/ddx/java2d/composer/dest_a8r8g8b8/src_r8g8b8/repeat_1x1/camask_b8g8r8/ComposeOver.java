/*
 * Composites one constant source colour onto a packed ARGB destination through a per-channel mask.
 * Each clipped pixel becomes the source weighted by the mask channel plus the destination weighted
 * by that channel's complement, and the result alpha is set to 255. The mask's low byte weights
 * red, the next byte green and the third byte blue. The clip boxes are used when given, otherwise
 * the destination's drawable extents.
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

public class ComposeOver implements IComposer {
    /**
     * Mask read as int words and addressed relative to the destination origin; its raster must be
     * backed by a DataBufferInt or the cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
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
        // Only the first source word is read: the source is treated as one repeated pixel, so this
        // colour feeds every destination pixel.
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
                // The mask pixel for destination (x, y) sits at (x - xDst, y - yDst), with the
                // mask width as row stride, so the mask must cover every clipped pixel shifted by
                // the destination origin.
                int mi = (y - yDst) * maskStride + (x1 - xDst);

                for (int x = x1; x < x2; x++) {
                    int dstValue = dstData[j];
                    int maskValue = maskData[mi];
                    int fa = 255;               // source format has no alpha channel
                    int fbA = 0;
                    int fbR = 255 - (maskValue & 0xff);
                    int fbG = 255 - ((maskValue >>> 8 ) & 0xff);
                    int fbB = 255 - ((maskValue >>> 16) & 0xff);
                    // With fa at 255 and fbA at 0 this is (65025 + 127) / 255, which is 255 for
                    // any destination.
                    int da = ((255 * fa) + ((dstValue >>> 24) * fbA) + 0x7f) / 0xff;
                    if (da > 255) da = 255;
                    // Adding 0x7f before dividing by 255 rounds to nearest. Source red 200,
                    // destination red 100 and mask red 200 give (40000 + 5500 + 127) / 255 = 178.
                    int dr = ((((srcValue >>> 16) & 0xff) * (maskValue & 0xff)) + (((dstValue >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
                    if (dr > 255) dr = 255;
                    int dg = ((((srcValue >>> 8) & 0xff) * ((maskValue >>> 8) & 0xff)) + (((dstValue >>> 8) & 0xff) * fbG) + 0x7f) / 0xff;
                    if (dg > 255) dg = 255;
                    int db = (((srcValue & 0xff) * ((maskValue >>> 16) & 0xff)) + ((dstValue & 0xff) * fbB) + 0x7f) / 0xff;
                    if (db > 255) db = 255;

                    dstData[j] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                    j++;
                    mi++;
                }
            }
        }
    }
}
