/*
 * Composites an 8-bit alpha-only source onto a packed 32-bit ARGB destination with the atop rule,
 * weighting each colour channel by a component-alpha mask whose red sits in the low byte and blue
 * in bits 16 to 23. compose fetches the raw arrays of the source, destination and mask, and uses
 * the whole destination drawable when no clip is given. It then walks each clip box, clamped to
 * the source rectangle mapped into destination space, and overwrites each destination pixel in
 * place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeAtop implements IComposer
{
    /**
     * Holds packed int mask pixels whose origin lines up with (dstX, dstY), so it must cover every
     * clipped destination pixel; its width serves as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = dstDrawable.getBuffer();
        int[]     dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int       dstStride     = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer      = srcDrawable.getBuffer();
        byte[]    srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int       srcStride     = srcBuffer.getStorageStride();
        int[]     maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int       maskStride     = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            // There must always be a clip if just in case we are composing a pixmap.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is moved to zero and the destination origin is shifted by the
        // same amount, keeping their offset: srcX -3 with dstX 10 becomes 0 and 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // This method computes the overlapping area between source and destination in iterating
        // over the surface clip (that could contain more than one rectangle if it is a result of region op).
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding these offsets to a source coordinate gives its destination coordinate;
        // subtracting them maps back.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamping each box to the mapped source rectangle keeps source reads in range; a box
            // left with x1 >= x2 or y1 >= y2 runs no iterations.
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
                int srcix = (y - toDestY) * srcStride  + (dx1 - toDestX);  // Source A8
                int dstix = y * dstStride              + dx1;              // Destination A8R8G8B8
                // Mask rows are indexed from the adjusted destination origin rather than from the
                // source.
                int maskix = (y - dstY) * maskStride    + (dx1 - dstX);     // Component alpha mask B8G8R8
                for (int x = dx1; x < dx2; x++) {
                    // Get the current pixel from source, destination and mask.
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // Compute Fa and Fb from mask and destination.
                    int fa = dv >>> 24;
                    // Alpha uses the bare source alpha, and alpha becomes (Sa*Da + Da*fbA + 127) /
                    // 255; sv 255 with Da 128 gives fbA 0 and (32640 + 127) / 255 = 128.
                    int fbA = 255 - (sv & 0xff);
                    // Each colour Fb scales the source alpha by its own mask byte, so sv 255 with
                    // a red mask byte of 255 gives fbR 0.
                    int fbR = 255 - ((sv & 0xff) * (mv & 0xff) + 127) / 255;
                    int fbG = 255 - ((sv & 0xff) * (mv >>> 8  & 0xff) + 127) / 255;
                    int fbB = 255 - ((sv & 0xff) * (mv >>> 16  & 0xff) + 127) / 255;
                    // Compute new destination channels.
                    // Alpha, Red, Green, Blue channel and full pixel
                    int da = ( ((sv & 0xff)*fa   + (dv >>> 24)*fbA + 127) / 255 );
                    if (da > 255) da = 255;
                    // Colour only scales the destination by Fb, rounded by adding 127 before
                    // dividing by 255; the A8 source adds no colour. Red 200 with fbR 128 gives
                    // 25727 / 255 = 100.
                    int dr = ((dv >>> 16 & 0xff)*fbR              + 127) / 255;
                    int dg = ((dv >>> 8  & 0xff)*fbG              + 127) / 255;
                    int db = ((dv        & 0xff)*fbB              + 127) / 255;
                    // Set the result.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                    // Shift pointers
                    srcix++;
                    // All three indices advance together because each buffer is scanned left to
                    // right, one pixel per step.
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
