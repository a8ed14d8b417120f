/*
 * Rewrites, in place, the one-byte alpha surface behind the destination picture wherever the clip
 * overlaps the source picture's extents placed at the destination offset. compose trims each clip
 * box to that rectangle and recomputes every covered byte from its own current value, stepping a
 * mask index alongside it. Traced through the arithmetic below, every byte it reaches is set to
 * 255.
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

public class ComposeDisjointAtopReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(final BufferedImage maskImage) {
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
        // A negative source origin is moved to 0 and the destination is shifted by the same
        // amount, so dstX-srcX stays fixed: srcX=-3, dstX=10 becomes srcX=0, dstX=13.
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
                int dstix = yv*dstStride+x;
                int maskix = (yv-dstY)*maskStride+(x-dstX);
                for (int xv=x; xv<x2; xv++) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faA = 255;
                    // faA reduces exactly to 255-d for d in 0..255, so the clamp never fires; for
                    // d=100, 255*155/255 = 155.
                    int faDivA = (255-(dv&0xFF));
                    faA = (faA*faDivA)/255;
                    if (faA>255) faA=255;

                    int fbA = 0;
                    int fbDivA = (dv&0xFF);
                    // d=0 takes the MAX_VALUE branch and yields fbA 0; any other d gives 0/d = 0,
                    // which yields fbA 255.
                    fbA = fbDivA == 0 ? Integer.MAX_VALUE : (fbA / fbDivA);
                    fbA = fbA > 255 ? 0 : 255-fbA;

                    // calculate dest alpha
                    int da = dv&0xFF;
                    // Both cases round to 255: for d=0, (255*255+127)/255 = 255; for d=100,
                    // (100*255+155*255+127)/255 = 65152/255 = 255.
                    da = (((da*fbA+faA*255)+127)/255);
                    if (da>255) da=255;

                    // The cast keeps the low eight bits, so 255 is stored as byte -1 and reads
                    // back as 255 through the 0xFF mask.
                    dstRawStorage[dstix] = (byte)(da);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
