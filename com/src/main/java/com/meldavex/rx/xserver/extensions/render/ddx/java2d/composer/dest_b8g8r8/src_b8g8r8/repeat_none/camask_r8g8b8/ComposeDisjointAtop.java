/*
 * Mixes a source picture into a destination surface under a per-pixel mask image, channel by
 * channel, and stores the result in the destination buffer. compose reads the int pixel arrays and
 * strides of source, destination and mask. It takes the destination drawable's extents as the clip
 * when none is given, and folds negative source offsets into the destination offsets. Each clip
 * box is cut to the source rectangle as it falls on the destination. Inside it, every channel
 * becomes the source weighted by its mask byte plus the destination weighted by 255 minus that
 * byte, rounded to nearest. Pixels outside the cut boxes are untouched.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_r8g8b8;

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
 * One instance per mask image; compose reads the mask pixels and writes only to the destination.
 */
public class ComposeDisjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The raw storage of both buffers must be int[], since it is cast directly and any other type
     * throws ClassCastException.
     */
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // The cast needs a DataBufferInt-backed mask; one mask row is taken as width ints.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means drawing over the destination drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // these positions indexes into the source image... not the surface
        if (srcX < 0) {
            // to avoid trouble, just move the picture as a whole instead of
            // accounting for it during the render. Adjust the destX so the
            // render ends up exactly the same.
            dstX -= srcX;
            // Shifting dstX by the negative srcX keeps the mapping: srcX = -4 and dstX = 0 turn
            // into srcX = 0 and dstX = 4.
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // make a bounding box so we don't have to duplicate the boundary checks.
        // some enterprising soul may want to special case the insides for speed.
        final int srcX2 = srcPicture.getDrawable().getWidth() + (translation).x;
        // The right and bottom source edges are the drawable width and height, each plus the
        // matching translation component.
        final int srcY2 = srcPicture.getDrawable().getHeight() + (translation).y;

        // A destination coordinate is the source coordinate plus toDestX or toDestY; e.g. srcX = 0
        // and dstX = 4 give toDestX = 4.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Together these clamps keep the loops inside both the clip box and the mapped source;
            // a box from x 0 to 30 with toDestX 4 and srcX2 20 runs 4 to 24, and a box with no
            // overlap leaves an empty range.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            // y is a destination row, and y - toDestY is the matching source row.
            for (int y = dy1; y < dy2; y++) {

                // Row starts are recomputed per row from y and the strides; y = 6, toDestY = 4,
                // dx1 = 8, toDestX = 4 and srcStride 32 give 2*32 + 4 = 68.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The mask is indexed relative to the adjusted dstX and dstY, so its origin sits
                // at the destination offset.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Mask bits 16-23 weight the low bytes, bits 8-15 weight the middle bytes, and
                    // the low mask byte weights bits 16-23.
                    int faDivR = ((mv >>> 16) & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv) & 0xFF);

                    // avoid divide-by-zero errors
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;
                    // Before this flip, a zero mask holds MAX_VALUE and becomes 0, while any other
                    // mask holds 0/m = 0 and becomes 255. After the weighting below, the source
                    // factor therefore equals the mask byte, e.g. mask 100 gives 255*100/255 =
                    // 100.
                    faR = faR > 0xFF ? 0 : 0xFF - faR;
                    faG = faG > 0xFF ? 0 : 0xFF - faG;
                    faB = faB > 0xFF ? 0 : 0xFF - faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 0xFF;
                    faG = faG * faDivG / 0xFF;
                    faB = faB * faDivB / 0xFF;

                    // Each destination factor is (255 - m)*255/255, exactly 255 - m; mask 100
                    // gives 155 and mask 0 gives 255.
                    int fbR = 255 * (255 - ((mv >>> 16) & 0xFF)) / 255;
                    int fbG = 255 * (255 - ((mv >>> 8) & 0xFF)) / 255;
                    int fbB = 255 * (255 - ((mv) & 0xFF)) / 255;
                    fbR = fbR > 0xFF ? 0xFF : fbR;
                    fbG = fbG > 0xFF ? 0xFF : fbG;
                    fbB = fbB > 0xFF ? 0xFF : fbB;

                    // For example, s = 40, d = 200 and mask 100 give (4000 + 31000 + 127)/255 =
                    // 137.
                    int dr = ((sv & 0xFF) * faR + (dv & 0xFF) * fbR + 127) / 255;
                    // The clamp only guards the sum: s = d = 255 with mask 1 gives 65152/255 =
                    // 255.
                    dr = dr > 255 ? 255 : dr;


                    // Green and blue use the same sum on bits 8-15 and bits 16-23, each with its
                    // own factors.
                    int dg = (((sv >>> 8) & 0xFF) * faG + ((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    dg = dg > 255 ? 255 : dg;

                    int db = (((sv >>> 16) & 0xFF) * faB + ((dv >>> 16) & 0xFF) * fbB + 127) / 255;
                    db = db > 255 ? 255 : db;

                    // Packing puts db in bits 16-23, dg in bits 8-15 and dr in bits 0-7; the top
                    // byte is stored as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    // Moving one pixel right advances source, destination and mask indexes
                    // together.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
