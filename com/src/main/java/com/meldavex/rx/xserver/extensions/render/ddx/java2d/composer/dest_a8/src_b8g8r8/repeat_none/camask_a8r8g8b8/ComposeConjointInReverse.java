/*
 * Scales each destination alpha byte inside a clip region by min(1, ma / d), where ma is the
 * top-byte alpha of a packed-int mask, and writes the rounded result back. The result comes out
 * near the smaller of d and ma. Source pixels and mask colour channels are not read. The source
 * picture only limits the area through its size and translation, with the same clip and offset
 * handling as the other composers here.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
 * src: b8g8r8
 * maskImg a8r8g8b8
 * dst: a8
 */
public class ComposeConjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        //srcRawStorage - ignored

        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDestX and toDestY are computed after the negative-offset shift, so they carry the
        // adjusted origins used for every box.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Clip:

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

            for (int y = dy1; y < dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // The destination row starts at y * dstStride. The mask row is counted from dstY
                // because mask pixel (0, 0) sits at the destination origin.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];

                    // dst * min(1, ma/da)

                    final int mv = maskRawStorage[maskix];

                    int da;
                    {
                        int fbA;
                        {
                            int fbDiv = (dv & 0xFF);  //avoid dividing by zero
                            // Division truncates, so d 200 with ma 100 gives 127. d 0 takes
                            // MAX_VALUE and clamps to 255, which only ever multiplies d = 0.
                            fbA = (fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv >>> 24)) / fbDiv); //srcA/dstA
                            if (fbA > 255) {
                                fbA = 255;
                            }
                        }

                        // d 200 with ma 100 gives (25400 + 127) / 255 = 100. d 100 with ma 200
                        // clamps fbA to 255 and keeps 100. The product is at most 255 * 255, so
                        // the value fits a byte without a clamp.
                        da = ((dv & 0xFF) * fbA + 127) / 255; //dstA
                    }

                    dstRawStorage[dstix] = (byte) da;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
