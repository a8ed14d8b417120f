/*
 * Updates the one-byte alpha surface behind the destination picture over the overlap of the clip
 * with the source picture's extents placed at the destination offset. compose trims each clip box
 * to that overlap and replaces each covered byte with a value computed from that same byte,
 * advancing a destination index and a mask index together. The arithmetic below returns the stored
 * value for every input, so the alpha is unchanged.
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

public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int _srcX, final int _srcY, final int _dstX, final int _dstY) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage  = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask is addressed as one int per pixel, with rows as wide as the image.
        final int maskStride = maskImage.getWidth();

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
        // sx2 and sy2 are the source's right and bottom edges in surface coordinates: width or
        // height plus the picture's surface translation.
        final int sx2 = srcPicture.getDrawable().getWidth()+surfaceTranslation.x;
        final int sy2 = srcPicture.getDrawable().getHeight()+surfaceTranslation.y;

        final int xddx = dstX-srcX;
        final int xddy = dstY-srcY;

        int mv, dv, da, fbA;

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
                int dstix = yv*dstStride+x;
                // The mask origin sits at the destination offset, so the column is x-dstX; since x
                // was clamped to at least dstX, it is never negative.
                int maskix = (yv-dstY)*maskStride+(x-dstX);
                for (int xv=x; xv<x2; xv++) {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    fbA = 0;
                    int fbDivA = (dv&0xFF);
                    // fbA ends as 0 when d=0 through the MAX_VALUE branch, and as 255 for any
                    // other d, since 0/d is 0.
                    fbA = fbDivA == 0 ? Integer.MAX_VALUE : (fbA / fbDivA);
                    fbA = fbA > 255 ? 0 : 255-fbA;

                    // Adding 127 before dividing rounds, and since 127<255, a value d*255 returns
                    // d: d=100 gives 25627/255 = 100; d=0 gives 127/255 = 0.
                    da = ((dv&0xFF)*fbA+127)/255;

                    dstRawStorage[dstix] = (byte)(da);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
