/*
 * Composites a one-byte-per-pixel alpha source onto a 32-bit ARGB destination with a saturating
 * rule. The source alpha is scaled by min(1, (1 − dstAlpha) / srcAlpha) and then added to the
 * destination alpha, so coverage fills toward full opacity while the colour bytes stay as they
 * were. compose reads both backing arrays and uses the whole destination drawable when no clip
 * region is given. It folds a negative source origin into the destination offset, then processes
 * each clip box after cutting it to the source rectangle mapped into destination space.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeSaturate implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin becomes 0 and the destination origin moves by the same amount,
        // which keeps toDest unchanged but raises the lower clip bound. For example, srcY = -2
        // with dstY = 5 gives dstY = 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // limit the compose to the size of the source surface
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each box is cut to the source extent in destination coordinates, and a box that ends
            // up empty runs no iterations.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Source and destination indices start at matching positions and then each advance
                // by one element per pixel.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];

                    int faDiv = (sv & 0xFF) ;
                    int fa;
                    // A zero source alpha would divide by zero, so fa is set to the largest int
                    // and then clamped to 255. The source term is zero anyway, so da equals the
                    // old destination alpha.
                    if( faDiv == 0 )
                        fa = 0x7FFFFFFF ;
                    else
                        fa = 255*(255-(dv >>> 24))/faDiv;
                    // A small source alpha pushes the ratio above one, and the clamp turns the
                    // result into a plain sum. With source 50 and destination alpha 100, fa = 790,
                    // which clamps to 255, giving da = (12750 + 25500 + 127) / 255 = 150.
                    if( fa > 255 )
                        fa = 255;
                    int da = ((sv & 0xFF) * fa + 255 * (dv >>> 24)+127) / 255;
                    if (da > 255)
                        da = 255;
                    int dr = (dv >>> 16) & 0xFF; // copy dest pixel
                    int dg = (dv >>> 8) & 0xFF;
                    int db = (dv & 0xFF);

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                    srcix++;
                    dstix++;
                }
            }
        }

    }
}
