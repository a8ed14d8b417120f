/*
 * Blends the source over the destination per channel, using the mask as coverage. Each channel
 * becomes mask*source plus (255-mask)*destination, plus 127 for rounding, divided by 255. Every
 * pixel reads the source, the destination and the mask. compose resolves the buffers, folds a
 * negative source origin into the destination offset, and narrows each clip box to the source
 * span. It then walks the rows with three running indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

/**
 * Compose Disjoint Over operation
 */
public class ComposeDisjointOver implements IComposer {
    /**
     * Mask whose pixel (0,0) lines up with destination point (dstX, dstY); its color bytes are the
     * per-channel coverage.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination buffer must hold packed int pixels, or this cast throws
        // ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData yields a per-call copy of the mask; its width is used as the row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // A null clip is replaced by the destination drawable's full extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is moved into the destination, e.g. srcX=-4, dstX=0 becomes
        // srcX=0, dstX=4.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // Exclusive source edges in surface coordinates, used to cap the boxes.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // srcX+toDestX equals dstX, so the clamps below start the drawn area at the adjusted
        // destination origin.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box lying outside the source span ends up empty and draws nothing.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                // Row start indices: source in its own surface coordinates, destination in surface
                // coordinates, mask relative to (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride + dx1);
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    int fbR;
                    int fbG;
                    int fbB;
                    int sv = srcRawStorage[srcix];
                    // The old destination pixel is read first because its channels feed the blend.
                    int dv = dstRawStorage[dstix];
                    int fb;
                    int dr;
                    int dg;
                    int db;
                    int mv = maskRawStorage[maskix];


                    fb = 0xff;
                    // 255*(255-m)/255 is exact, so fbR is the inverse coverage 255-m, e.g. mask 55
                    // gives 200; with byte inputs the clamp below never changes it.
                    fbR = (fb*(0xff - ((mv >>> 16)&0xff))/0xff);
                    fbG = (fb*(0xff - ((mv >>> 8)&0xff))/0xff);
                    fbB = (fb*(0xff - (mv&0xff))/0xff);

                    if (fbR>0xff) fbR=0xff;
                    if (fbG>0xff) fbG=0xff;
                    if (fbB>0xff) fbB=0xff;

                    // The source is weighted by the mask, so the sum stays within 255 and the
                    // clamp only guards it. For example, s=100, d=200 and mask 55 give
                    // (5500+40000+127)/255 = 178.
                    dr = ((((mv>>>16)&0xff)*((sv>>>16)&0xff)+(dv&0xff)*fbR+0x7F)/0xFF);
                    if (dr > 0xff) {
                        dr = 0xff;
                    }
                    dg = ((((mv>>>8)&0xff)*((sv>>>8)&0xff)+((dv>>>8)&0xff)*fbG+0x7F)/0xFF);
                    if (dg > 0xff) {
                        dg = 0xff;
                    }
                    // Blue comes from the source's low byte but from the destination's bits 16-23,
                    // because the two buffers store channels in opposite order.
                    db = (((mv&0xff)*(sv&0xff)+((dv>>>16)&0xff)*fbB+0x7F)/0xFF);
                    if (db > 0xff) {
                        db = 0xff;
                    }

                    // Red goes to the low byte and blue to bits 16-23, and the top byte is written
                    // as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }
}
