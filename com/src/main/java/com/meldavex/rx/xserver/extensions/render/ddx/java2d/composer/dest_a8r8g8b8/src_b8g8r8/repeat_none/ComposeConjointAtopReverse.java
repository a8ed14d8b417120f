/*
 * Composites a source picture, whose pixels hold red, green and blue in their three low bytes,
 * into an alpha-first destination, clipping to the source rather than tiling it. compose gathers
 * both pixel arrays and strides, uses the destination extents when the clip is null, and moves the
 * destination origin so the source origin is not negative. It clips every box to the source
 * rectangle shifted into destination space. Each pixel treats the source as opaque, weighs it by
 * the complement of the destination alpha, adds the destination colour at full weight, and writes
 * the clamped result back in place.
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
 * Holds no fields, so each call works only on its arguments and the arrays it fetches.
 */
public class ComposeConjointAtopReverse implements IComposer {

    public ComposeConjointAtopReverse() {
    }

    /**
     * The main compose method, all work is performed here
     */
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get references to the dest and src
        IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();

        // Locally cache references to src and dst buffer fields
        ISurfaceBuffer dstSurfaceBuffer = dstDrawable.getBuffer();
        int[] dstData = (int[]) dstSurfaceBuffer.getRawStorage();
        int dstStride = dstSurfaceBuffer.getStorageStride();
        ISurfaceBuffer srcSurfaceBuffer = srcDrawable.getBuffer();
        int[] srcData = (int[]) srcSurfaceBuffer.getRawStorage();
        int srcStride = srcSurfaceBuffer.getStorageStride();

        // If missing region, treat as entire picture
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Offset correction
        if (srcX < 0) {
            // A negative source origin moves the destination origin by the same amount, so pixel
            // pairing is kept; srcY -2 with dstY 7 becomes srcY 0 and dstY 9.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Compute the bounds for the source
        int sminx = srcX;
        int sminy = srcY;
        // The right and bottom limits include the surface translation, while the left and top
        // limits are the corrected source origin alone.
        int smaxx = srcPicture.getDrawable().getWidth() + t.x;
        int smaxy = srcPicture.getDrawable().getHeight() + t.y;

        // Adding this offset maps a source coordinate onto the destination; dstX 15 with srcX 5
        // gives 10.
        int offsetX = dstX - srcX;
        int offsetY = dstY - srcY;

        // Perform compose operations based on region
        for (Box box : dstClipOnSurface) {
            int b_minx = box.getX1();
            int b_miny = box.getY1();
            int b_maxx = box.getX2();
            int b_maxy = box.getY2();

            int minx = b_minx;
            int miny = b_miny;
            int maxx = b_maxx;
            int maxy = b_maxy;

            // Cut the box to the shifted source rectangle; a box that misses it leaves min at or
            // past max, so no pixel is touched.
            if (minx < sminx + offsetX) {
                minx = sminx + offsetX;
            }
            if (miny < sminy + offsetY) {
                miny = sminy + offsetY;
            }
            if (maxx > smaxx + offsetX) {
                maxx = smaxx + offsetX;
            }
            if (maxy > smaxy + offsetY) {
                maxy = smaxy + offsetY;
            }

            // Compose the image
            for (int y = miny; y < maxy; ++y) {
                // Strides count ints per row; with offsetX 10 and minx 15 the source column starts
                // at 5.
                int sindex = ((y - offsetY) * srcStride) + (minx - offsetX);
                int dindex = (y * dstStride) + minx;

                for (int x = minx; x < maxx; ++x) {

                    // Part A, the source format carries no alpha so it is opaque
                    int Sa = 255;

                    // Part B
                    int Sr = srcData[sindex] & 0x000000ff;
                    // The source holds red in the low byte, green next and blue in bits 16 to 23,
                    // the reverse of the destination's colour order.
                    int Sg = (srcData[sindex] >>> 8) & 0x000000ff;
                    int Sb = (srcData[sindex] >>> 16) & 0x000000ff;

                    // Part C
                    int Da = dstData[dindex] >>> 24;

                    // Part D
                    int Dr = (dstData[dindex] >>> 16) & 0x000000ff;
                    int Dg = (dstData[dindex] >>> 8) & 0x000000ff;
                    int Db = dstData[dindex] & 0x000000ff;

                    // Conjoint Atop Reverse, fa
                    int fa = (255 * (dstData[dindex] >>> 24)) / 255;
                    // fa starts equal to the destination alpha and becomes its complement, so Da
                    // 128 gives 127 and Da 255 gives 0.
                    fa = fa > 255 ? 0 : 255 - fa;

                    // Conjoint Atop Reverse, fb
                    int fb = (dstData[dindex] >>> 24) == 0 ? Integer.MAX_VALUE : (((255 * 255)) / (dstData[dindex] >>> 24));
                    // Da 0 takes the maximum value and Da 1 to 254 gives 65025 / Da above 255 (Da
                    // 128 gives 508), both clamped to 255; Da 255 gives exactly 255, so fb is 255
                    // for every alpha.
                    fb = fb > 255 ? 255 : fb;

                    // Here Sa * fa + Da * fb is 255 * (255 - Da) + 255 * Da = 65025, and (65025 +
                    // 127) / 255 = 255, so the output is opaque.
                    int Ao = ((Sa * fa) + (Da * fb) + 127) / 255;
                    Ao = Ao > 255 ? 255 : Ao;
                    // Colours can pass 255 and are clamped: Sr 200, Dr 40, Da 128 gives (25400 +
                    // 10200 + 127) / 255 = 140, while Sr 255, Dr 255, Da 0 gives 510, cut to 255.
                    int Ro = ((Sr * fa) + (Dr * fb) + 127) / 255;
                    Ro = Ro > 255 ? 255 : Ro;
                    int Go = ((Sg * fa) + (Dg * fb) + 127) / 255;
                    Go = Go > 255 ? 255 : Go;
                    int Bo = ((Sb * fa) + (Db * fb) + 127) / 255;
                    Bo = Bo > 255 ? 255 : Bo;

                    // Repack in destination order, alpha in the top byte and blue in the low byte.
                    dstData[dindex] = Ao << 24 | Ro << 16 | Go << 8 | Bo;

                    // Both indexes advance one int per pixel.
                    ++dindex;
                    ++sindex;
                }
            }
        }
    }
}
