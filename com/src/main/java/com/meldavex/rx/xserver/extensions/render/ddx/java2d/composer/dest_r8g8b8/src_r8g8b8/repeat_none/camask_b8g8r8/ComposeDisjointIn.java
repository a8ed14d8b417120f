/*
 * Composites a source picture through a per-channel mask into a destination surface, writing each
 * covered pixel from the source alone without reading the old destination value. The compose
 * method gets the int pixel arrays of the destination, the source and the mask image. It uses the
 * whole destination drawable when no clip is given, then walks each clip box after cutting it to
 * the area the source covers. Per channel the factor is 255 wherever the mask channel is nonzero
 * and 0 where it is zero, so each channel written is source times mask over 255, rounded.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

    /**
     * Mask whose pixel (0,0) lines up with destination point (dstX, dstY); its rows are taken to
     * be exactly its width long, and its pixels are only read here.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /* (non-Javadoc)
     * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // src surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // mask
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip the whole drawable extent is processed; the per-box clamping below still
        // limits writes to the source's area.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // for dstx/dsty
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
        // Offsets from source to destination coordinates: a destination x maps to source x minus
        // toDestX.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp the box to the source rectangle mapped into destination space. If a box lies
            // wholly outside, x1 ends at or past x2 (or y1 at or past y2) and the loops below
            // write nothing.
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
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {

                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];
                    // per-channel factors from the component-alpha mask
                    int faDivR = (mv) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv >>> 16) & 0xFF;
                    // 0 / faDiv is always 0, so a nonzero mask channel yields 0, which the next
                    // step turns into 255, while a zero channel yields MAX_VALUE, which becomes 0.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR);
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG);
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB);
                    faR = (faR > 0xFF) ? 0x00 : 0xff - faR;
                    faG = (faG > 0xFF) ? 0x00 : 0xff - faG;
                    faB = (faB > 0xFF) ? 0x00 : 0xff - faB;
                    // Adding 0x7F rounds to the nearest integer. The source is weighted by the
                    // mask, so 128 under mask 128 gives (16384 + 127)/255 = 64. The written pixel
                    // always has 0 in its top byte.
                    int dr = ((((sv >>> 16) & 0xFF) * faDivR * faR / 0xFF) + 0x7F) / 0xFF;
                    int dg = ((((sv >>> 8) & 0xFF) * faDivG * faG / 0xFF) + 0x7F) / 0xFF;
                    int db = (((sv & 0xFF) * faDivB * faB / 0xFF) + 0x7F) / 0xFF;
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
