/*
 * Blends an alpha-only source, scaled per channel by a mask image, into a packed-int destination
 * with no source repeat. Negative source offsets are moved onto the destination, and every clip
 * box is cut to the source rectangle in destination space. Each pixel channel is then multiplied
 * by 255 minus the rounded source-alpha-times-mask product, over 255. The mask is read at offsets
 * from the adjusted destination origin, and the source is read through the toDest offset.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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

public class ComposeXor implements IComposer {
    /**
     * Mask held from construction; its width is its row stride and its buffer must be a
     * DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must be int-backed, with one packed pixel per int and dstStride ints per
        // row.
        int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        // The source is one byte of alpha per pixel, read through its own stride.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // A missing clip is replaced by the destination drawable's full extent.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Moving both origins keeps source and destination aligned when the source offset is
        // negative.
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The exclusive source edges are its size shifted by the surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // For example, srcX=0 and dstX=20 give toDestX=20, so source column 5 maps to destination
        // column 25.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = (int)box.getX1();
            int dy1 = (int)box.getY1();
            int dx2 = (int)box.getX2();
            int dy2 = (int)box.getY2();

            // Every box edge is clamped to the source rectangle; boxes left empty produce no
            // iterations.
            if(dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if(dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if(dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask offset counts from dstX, dstY, so its first pixel is under the adjusted
                // destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    // A transparent source (Sa=0) gives factor 255, and (d*255+127)/255 returns d,
                    // so d=200 stays 200.
                    int fbR = 255 - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255);
                    int fbG = 255 - ((sa * ((mv >>>  8) & 0xFF) + 127) / 255);
                    int fbB = 255 - ((sa * ((mv)        & 0xFF) + 127) / 255);

                    // Channel bytes are swapped between mask and destination layouts. Rounding
                    // example: d=100 and mask 51 under an opaque source give (100*204+127)/255 =
                    // 80.
                    int dr = ((dv & 0xFF) * fbR +  127)/255;
                    int dg = ((dv >>> 8 & 0xFF)   * fbG +  127)/255;
                    int db = ((dv >>> 16 & 0xFF)   * fbB +  127)/255;

                    // The result keeps the destination channel order, with the top byte zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
