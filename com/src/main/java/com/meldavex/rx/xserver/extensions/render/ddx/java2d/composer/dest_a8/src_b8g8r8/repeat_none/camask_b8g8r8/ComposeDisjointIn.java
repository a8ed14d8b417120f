/*
 * Recomputes, in place, each byte of the one-byte alpha surface behind the destination picture
 * where the clip meets the source picture's extents shifted to the destination offset. compose
 * walks the clip boxes, trims each to that rectangle, and derives each new byte from the byte
 * already stored there. Traced below, the result equals the stored value, so the pass leaves the
 * alpha unchanged.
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

public class ComposeDisjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointIn(final BufferedImage maskImage) {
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

        // With no clip given, the destination drawable's full extents are composed.
        final Region xdClip = dstClipOnSurface != null ? dstClipOnSurface : RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        int dstX = _dstX;
        int dstY = _dstY;
        int srcX = _srcX;
        int srcY= _srcY;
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

        int mv, dv, da, faA;

        for (final Box box : xdClip) {
            int x = box.getX1();
            int y = box.getY1();
            int x2 = box.getX2();
            int y2 = box.getY2();

            // srcX+xddx reduces to dstX, so each box starts no earlier than the destination offset
            // and ends at the source's right and bottom edges shifted by dstX-srcX; a box fully
            // outside yields an empty range and its loops do not run.
            if (x < srcX+xddx) x = srcX+xddx;
            if (y < srcY+xddy) y = srcY+xddy;
            if (x2 > sx2+xddx) x2 = sx2+xddx;
            if (y2 > sy2+xddy) y2 = sy2+xddy;

            for (int yv=y; yv<y2; yv++) {
                int dstix = yv*dstStride+x;
                int maskix = (yv-dstY)*maskStride+(x-dstX);
                for (int xv=x; xv<x2; xv++) {
                    // dv is the byte widened with its sign, so 0xC8 reads as -56; the 0xFF masks
                    // below recover 200.
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    faA = 255;
                    int faDivA = (255-(dv&0xFF));
                    faA = (faA*faDivA)/255;
                    // faA is first 255-d, then flipped back: for d=100, faDivA=155, faA=155, and
                    // 255-155 gives 100.
                    faA = faA > 255 ? 0 : 255-faA;

                    da = faA;
                    dstRawStorage[dstix] = (byte)(da);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
