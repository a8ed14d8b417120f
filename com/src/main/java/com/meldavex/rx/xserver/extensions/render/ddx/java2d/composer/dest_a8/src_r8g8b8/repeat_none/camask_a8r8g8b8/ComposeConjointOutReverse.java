/*
 * Rewrites each 8-bit destination alpha inside the clip with the conjoint out-reverse result: Ad
 * weighted by max(1 - Am / Ad, 0), with no source term. The clip, or the whole destination
 * drawable when none is given, is walked box by box after each box is clamped to the source area
 * placed on the destination. Only the mask's alpha byte and the old destination byte feed each
 * pixel; the mask's color channels and the source pixels are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination holds one byte per pixel, so a pixel's index is y times the stride plus
        // x.
        byte [] dstRawStorage = (byte []) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int [] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is cut to the source span moved into destination space, from dstX to srcX2
            // - srcX + dstX; an empty result skips the row loop.
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            for(int y = dy1; y < dy2; y += 1) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x += 1, dstix += 1, maskix += 1) {
                    // Bytes are signed in Java, so the value is masked with 0xff before use.
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    // Fb = max(1 - Am / Ad, 0), scaled to 0..255
                    int fbDiv = dv & 0xff;
                    // Ad of 0 gives MAX_VALUE and so fbA=0; Ad=200, Am=100 gives 127, fbA=128 and
                    // da=(200*128+127)/255=100.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    int da = ((dv & 0xff) * (fbA)
                            + 127) / 255;

                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
