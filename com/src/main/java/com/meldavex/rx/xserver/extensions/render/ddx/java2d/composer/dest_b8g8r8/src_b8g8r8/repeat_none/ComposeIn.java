/*
 * Copies the red, green and blue bytes of the source picture into the destination within the clip
 * region, with no weighting from the destination. The source offset is first made non-negative,
 * and each clip box is trimmed to where the source lands in destination coordinates. The trimmed
 * box is walked row by row with paired source and destination indices into the buffers' int
 * arrays. The destination's previous value is never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeIn implements IComposer {

    @Override
    @SuppressWarnings("all")
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,
            int srcY, int dstX, int dstY) {
        //uses PixelBlender function f(s,d) = f(b(s), b(d)) = (as * ab, ab * ad) - take only the first part

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //for source box; remove negative offset if needed
        if (srcX < 0) {
            // dstX absorbs the negative srcX so that dstX - srcX keeps its value. For example,
            // srcX -4 and dstX 6 become 0 and 10, and the offset is 10 either way.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        //source index cannot be negative
        //source box cannot go beyond image width/height
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's right and bottom edges include its surface translation. The trim below
        // moves them into destination coordinates by adding the offset.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Xclip src surface
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; } //left
            // A box wholly outside the source ends with dy1 >= dy2 or dx1 >= dx2, so the loops
            // below skip it.
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; } //top
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; } //right
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; } //bottom

            for (int y = dy1; y < dy2; y++) {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                for (int x = dx1; x < dx2; x++) {

                    //fetch values
                    int sv = srcRawStorage[srcix];

                    //blend
                    //take only the first part
                    int dr = (sv & 0xFF);
                    // Each channel is masked to its own byte, and repacking writes zero to the top
                    // byte. For example, source 0xAA112233 is stored as 0x00112233.
                    int dg = ((sv >>> 8) & 0xFF);
                    int db = ((sv >>> 16) & 0xFF);

                    //store the calculated pixel deatils
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    //increment pointer
                    srcix += 1;
                    dstix += 1;
                }
            }
        }
    }
}
