/*
 * Inverts the one-byte alpha surface behind the destination picture within the clip, limited to
 * where the source picture's extents land once shifted to the destination offset. compose trims
 * each clip box to that rectangle, then walks it row by row, replacing each byte d with 255-d as
 * traced below.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointOut implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointOut(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int _srcX, final int _srcY, final int _dstX, final int _dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage  = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        final Region xdClip = dstClipOnSurface != null ? dstClipOnSurface : RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        int dstX = _dstX;
        int dstY = _dstY;
        int srcX = _srcX;
        int srcY= _srcY;
        // Shifting a negative source origin into the destination keeps the source-to-destination
        // delta: srcY=-2, dstY=5 becomes srcY=0, dstY=7, so destination rows before 7 are skipped.
        if (srcX < 0) {
            dstX = dstX-srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY-srcY;
            srcY = 0;
        }

        // calculate the picture surface rectangle
        final Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int sx2 = srcPicture.getDrawable().getWidth()+surfaceTranslation.x;
        final int sy2 = srcPicture.getDrawable().getHeight()+surfaceTranslation.y;

        final int xddx = dstX-srcX;
        final int xddy = dstY-srcY;

        for (final Box box : xdClip) {
            int x = box.getX1();
            int y = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            if (x < srcX+xddx) x = srcX+xddx;
            if (y < srcY+xddy) y = srcY+xddy;
            if (x2 > sx2+xddx) x2 = sx2+xddx;
            if (y2 > sy2+xddy) y2 = sy2+xddy;

            for (int yv=y; yv<y2; yv++) {
                // The destination holds one byte per pixel, so a row starts at yv*dstStride and
                // the pixel is x bytes further; the index then advances by one per column.
                int dstix = yv*dstStride+x;
                int maskix = (yv-dstY)*maskStride+(x-dstX);
                for (int xv=x; xv<x2; xv++) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faA = 255;
                    int faDivA = (255-(dv&0xFF));
                    // 255*(255-d)/255 is exactly 255-d, so the clamp never applies: d=0 gives 255,
                    // d=100 gives 155, d=255 gives 0.
                    faA = faA*faDivA/255;
                    if (faA>255) faA=255;

                    final int da = faA;

                    // The byte cast stores 255 as -1, which reads back as 255 once masked with
                    // 0xFF.
                    dstRawStorage[dstix] = (byte)(da);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
