/*
 * Rewrites each 8-bit destination alpha inside the clip with the conjoint over result: the full
 * mask alpha plus Ad weighted by max(1 - Am / Ad, 0), rounded together. compose fetches the
 * destination byte buffer and an int copy of the mask, then for every clip box clamped to the
 * source extents on the destination it updates pixels in place. Source pixels are never read; the
 * source alpha is taken as 0xff.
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

public class ComposeConjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte [] dstRawStorage = (byte []) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int [] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole drawable extent is used, so the source bounds alone limit
        // the writes.
        if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // srcX2 and srcY2 are the source's far edges shifted by the translation returned for the
        // source picture; they bound the area that can be drawn.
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

            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            for(int y = dy1; y < dy2; y += 1) {
                int dstix = y * dstStride + dx1;
                // The mask row starts at the pixel's offset from (dstX, dstY), after any shift for
                // a negative source origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x += 1, dstix += 1, maskix += 1) {
                    // The byte is sign-extended, so later uses mask it with 0xff.
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];

                    // Fb = max(1 - Am / Ad, 0), scaled to 0..255
                    int fbDiv = dv & 0xff;
                    // Example: Am=100, Ad=200 gives 127, so fbA=128 and
                    // da=(255*100+200*128+127)/255=200; Ad=0 gives fbA=0 and da=Am.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (mv >>> 24) / fbDiv;
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    // source term uses Fa = 1
                    int da = (0xff * (mv >>> 24)
                            + (dv & 0xff) * (fbA)
                            + 127) / 255;
                    // The sum of the source and destination terms is clamped to a byte.
                    if(da > 255) da = 255;
                    dstRawStorage[dstix] = (byte) da;
                }
            }
        }
    }
}
