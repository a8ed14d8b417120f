/*
 * Composites a source picture whose pixels have no alpha byte onto a 32-bit destination with
 * alpha, and writes each result straight into the destination's int array. The clip region is
 * walked box by box; when no clip is given, the destination's full extents are used. Each box is
 * trimmed to where the translated source lies. Each covered pixel becomes the source colour scaled
 * by the destination's old alpha, and that alpha is kept. The old destination colour never enters
 * the result.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * DISJOINT IN
 * Fb = 0
 */
public class ComposeDisjointIn implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both buffers are read as one int per pixel at index y * stride + x, so each stride
        // counts ints per row.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            // A null clip stands for the whole destination drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //srcX and srcY for part of src picture can be negative -> normalized it for starting point 0,0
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
        // toDestX and toDestY map source coordinates to destination ones; srcX 10 with dstX 50
        // gives 40, so source column 10 lands on destination column 50.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // These four tests trim the box to the source rectangle shifted into destination
            // space; with srcX 10, toDestX 40 and srcX2 100, x stays within [50, 140). A box that
            // ends up empty or inverted skips the loops.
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


            for (int y = dy1; y < dy2; y++) {
                // srcix starts at the source column matching dx1; dx1 50 with toDestX 40 reads
                // source column 10 of row y - toDestY.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, srcix++, dstix++) {
                    int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];

                    // Worked through with dst alpha 200: 255*55/255 = 55, then 255 - 55 = 200, so
                    // fa and the written alpha both equal the old destination alpha.
                    int fa = 255*(255-(dv >>> 24))/255; fa = fa > 255 ? 0 : 255-fa; // Fa ends up as the dst alpha
                    int da = fa;

                    // The source's low byte goes to bits 16-23 and its third byte to bits 0-7, and
                    // its top byte is never read. Adding 127 before dividing by 255 rounds to
                    // nearest: 200 with fa 128 gives (25600+127)/255 = 100.
                    int dr = ((sv & 0xff) * fa + 127) / 255;
                    int dg = ((sv >>> 8 & 0xff) * fa + 127) / 255;
                    int db = ((sv >>> 16 & 0xff) * fa + 127) / 255;

                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                }
            }
        }
    }
}
