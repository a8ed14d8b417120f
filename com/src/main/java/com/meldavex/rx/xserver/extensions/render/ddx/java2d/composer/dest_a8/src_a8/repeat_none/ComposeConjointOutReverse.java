/*
 * Replaces each destination alpha byte in an A8 picture with dst*Fb, where Fb = 1 - min(1,
 * src/dst), scaled to 0..255 and rounded. Any source alpha equal to or above the destination alpha
 * therefore clears the byte to 0. compose resolves both byte buffers and strides, defaults the
 * clip to the whole destination drawable, and moves negative source offsets onto the destination.
 * It then processes each clip box trimmed to the source rectangle.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointOutReverse implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride(); //in bytes

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride(); //in bytes

        if (dstClipOnSurface == null)
        {
            // With no clip given, the full destination drawable is the region, and only the source
            // rectangle limits it.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clip srcX and srcY to make sure that they are at least zero.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        // The source bounds are its size shifted by the surface translation, and they become the
        // far trim edges once toDestX and toDestY are added.
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            int sx = srcX;
            int sy = srcY;

            if (dx1 < (sx + toDestX))
                dx1 = sx + toDestX;
            if (dy1 < (sy + toDestY))
                dy1 = sy + toDestY;
            if (dx2 > (srcX2 + toDestX))
                dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2 + toDestY))
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Each index is the start of the trimmed span in its own buffer: row times stride
                // plus column, one byte per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    // dv=0 gives the sentinel, so fb ends at 0 and da at 0. Example: sv=100,
                    // dv=200 gives 25500/200=127.
                    int fb = (dv&0xff) == 0 ? 0x7fffffff : ((255 * (sv&0xff)) / (dv&0xff));
                    // Continuing: fb=255-127=128, and da=(200*128+127)/255=25727/255=100. dv*fb is
                    // at most 65025, so da stays within a byte.
                    fb = fb > 255 ? 0 : 255 - fb;

                    int da = (((dv&0xff) * fb + 127)) / 255;

                    dstRawStorage[dstix] = (byte) da;

                    ++srcix;
                    ++dstix;
                }
            }
        }
    }
}
