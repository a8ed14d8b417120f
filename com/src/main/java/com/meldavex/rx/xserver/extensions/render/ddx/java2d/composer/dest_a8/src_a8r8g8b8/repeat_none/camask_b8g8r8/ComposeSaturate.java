/*
 * Adds a 32-bit source's alpha into an 8-bit alpha surface without letting the sum pass 255. It
 * scales the source's share down when the destination has less room left than the source alpha.
 * compose collects the destination byte buffer, source int buffer and mask image data, and folds
 * negative source offsets into the destination. It then trims every clip box to the source's
 * extent and walks each box row by row. The three pixel indices start at the box's clipped corner
 * and move together, and only destination bytes are written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeSaturate implements IComposer {
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // dst is surface
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Src is surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Mask is an image
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable extent.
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

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // srcX+toDestX is dstX, so the clamps below keep dx1-dstX and dy1-dstY non-negative.
        // Likewise, the source column dx1-toDestX stays at srcX or more.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip to source
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;

            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;


            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for (int x = dx1; x < dx2; x++) {
                    int fav, fb;
                    int sv = srcRawStorage[srcix];
                    // Bytes come back sign-extended, so each use below masks with 0xFF to get
                    // 0..255.
                    int dv = dstRawStorage[dstix];
                    int ma = maskRawStorage[maskix];
                    // p0 is the remaining room, 255 - d, divided by the source alpha. For example,
                    // d=100 and sa=200 give 197. A zero source alpha gives full weight.
                    int sa = sv>>>24;
                    // The sa==0 branch also keeps the division from dividing by zero. With sa=0
                    // the byte ends as (127+255d)/255 = d.
                    int p0 = sa == 0 ? 255 : 255 * (255-(dv&0xFF))/sa;

                    // When the source fits, fav is 255 and the result is plain addition: sa=50,
                    // d=100 gives p0=790, fav=255 and (12750+127+25500)/255 = 150.
                    fav = p0 > 255 ? 255 : p0; // minimum(p0, 255)
                    // fb is fixed at 255, so the old destination alpha is kept in full.
                    fb = 255;

                    int fbA = fb*(dv&0xFF);

                    // Adding 127 rounds to nearest. With d=100 and sa=200: (197*200+127+25500)/255
                    // = 65027/255 = 255.
                    int da = (fav*(sv>>>24)+127+fbA)/255;
                    if (da > 255) da = 255;
                    dstRawStorage[dstix] = (byte)da;


                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
