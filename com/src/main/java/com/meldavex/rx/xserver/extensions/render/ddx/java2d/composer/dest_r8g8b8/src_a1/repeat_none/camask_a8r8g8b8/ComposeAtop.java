package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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

/**
 * Composes onto a destination packed as 0xRRGGBB ints, using a per-channel mask packed as
 * 0xAARRGGBB. The source is read only for its alpha; its size limits the area written.
 */
public class ComposeAtop implements IComposer {
    final private BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // dst
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //mask
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The stride is the image width, so the mask's int buffer must hold rows with no padding.
        // A mask not backed by DataBufferInt fails the cast above.
        final int maskStride = maskImage.getWidth();

        int dv, mv;
        int fbR, fbG, fbB;
        int dr, dg, db;

        // if clip not specified, assume surface size
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // make sure we start from positive coords
        if (srcX < 0) {
            // Shifting dstX along with srcX keeps the same pixels lined up and also moves the mask
            // origin, because the mask index below is relative to dstX. For example, srcX -3 and
            // dstX 10 become 0 and 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // XRender axis related to drawable origin, so need to compensate to
        // user axis
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // make sure we don't access "out of source"
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX +toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY +toDestY) {
                dy1 = srcY +toDestY;
            }

            // srcX2 + toDestX is the first destination column past the source. With width 20,
            // translation 0, srcX 0 and dstX 13, writing stops before column 33. A box left empty
            // by clamping writes nothing.
            if (dx2 > srcX2 +toDestX) {
                dx2 = srcX2 +toDestX;
            }
            if (dy2 > srcY2 +toDestY) {
                dy2 = srcY2 +toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                // calc indices
                int dstix = y * dstStride + dx1;
                // Clip boxes index the surface buffer directly, while the mask counts from dstX,
                // dstY. The mask must cover every clamped pixel because this index is not bounded
                // here.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {

                    // destination and mask values
                    dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    mv = sv * maskRawStorage[maskix];

                    // Each channel is scaled by 255 minus the mask channel and rounded to nearest.
                    // Channel 200 with mask 64 gives (200 * 191 + 127) / 255 = 150. The mask alpha
                    // byte is ignored, and the written top byte is always zero.
                    fbR = 0xff - (mv >>> 16 & 0xff);
                    fbG = 0xff - (mv >>> 8 & 0xff);
                    fbB = 0xff - (mv & 0xff);

                    // calc result
                    dr = (((dv >>> 16 & 0xff) * fbR) + 0x7f) / 0xff;
                    dg = (((dv >>> 8 & 0xff) * fbG) + 0x7f) / 0xff;
                    db = (((dv & 0xff) * fbB) + 0x7f) / 0xff;

                    // modify destination
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
