/*
 * Composites one constant source colour atop a packed ARGB destination through a per-channel mask
 * read in the same byte order as the pixels, red in bits 16 to 23 and blue lowest. Each clipped
 * pixel receives the masked source scaled by the destination alpha plus the destination scaled by
 * the complement of the mask channel. The destination alpha is kept. The colour is the first
 * source word, and a null clip makes the whole drawable extents the target.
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

public class ComposeAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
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
        // Only one source word is used, treating the source as a single repeated pixel.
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
                // The mask is indexed by destination position minus (xDst, yDst), with the mask
                // width as row stride, so it must span every clipped pixel so shifted.
                int mi = (y - yDst) * maskStride + (x1 - xDst);

                for (int x = x1; x < x2; x++) {
                    int dstValue = dstData[j];
                    int maskValue = maskData[mi];
                    // The source is masked first and then weighted by this destination alpha, so a
                    // fully transparent destination takes no source colour at all.
                    int fa = (dstValue >>> 24);
                    int fbA = 0;
                    int fbR = 255 - ((maskValue >>> 16) & 0xff);
                    int fbG = 255 - ((maskValue >>> 8 ) & 0xff);
                    int fbB = 255 - (maskValue & 0xff);
                    // With fbA at 0 this is (255 * fa + 127) / 255 = fa, leaving the destination
                    // alpha unchanged.
                    int da = ((255 * fa) + ((dstValue >>> 24) * fbA) + 0x7f) / 0xff;
                    if (da > 255) da = 255;
                    // Destination alpha 128, source red 255 (masked to 55), destination red 100 and
                    // mask red 55 give (7040 + 20000 + 127) / 255 = 106.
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
