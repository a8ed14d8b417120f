package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * Component-alpha composer whose written result scales each destination channel by 255 minus the
 * source alpha times the matching mask channel. Source pixels are read only for their alpha; only
 * the source size and translation limit the area.
 */
public class ComposeConjointAtop implements IComposer {

    /**
     * Contains our client-specified mask image for Component Alpha operations
     */
    private final BufferedImage maskImage;

    /**
     * Constructor
     *
     * <br><br>PRECONDITIONS:<br>
     * 'maskImage' must be V_ImageTypeInt__TYPE_INT_ARGB
     *
     * @param maskImage contains our client-specified mask image for Component Alpha operations
     */
    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * @see IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture,
     *                        com.meldavex.rx.xserver.extensions.render.structures.Picture,
     *                        com.meldavex.rx.xserver.dix.region.Region,
     *                        int, int, int, int)
     */
    @SuppressWarnings("AssignmentToForLoopParameter")
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // A mask not backed by DataBufferInt fails this cast, hence the constructor precondition.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed by width, so they are taken to be packed with no padding.
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source offset moves the destination by the same amount. srcX -3 and dstX 10
        // become 0 and 13, leaving destination columns 10 to 12 untouched.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        //The left and top edges of the source picture
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        //The right and bottom edges of the source picture
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        //Offset from source space to destination space
        int toDestX = dstX - srcX;
        // srcX + toDestX always equals dstX, so the left and top trims stop at dstX and dstY and
        // the mask index stays non-negative.
        int toDestY = dstY - srcY;

        // Box edges index the whole surface buffer through dstStride, so they are surface
        // coordinates.
        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim the left edge if necessary
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            // Trim the upper edge if necessary
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            // Trim the right edge if necessary
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            // Trim the lower edge if necessary
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // A box wholly outside the source ends up with dx1 >= dx2 or dy1 >= dy2, and nothing
            // is written.
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is addressed relative to dstX and dstY. It must cover the trimmed area
                // or the read throws ArrayIndexOutOfBoundsException.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // Get the destination pixel value
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;

                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 65025 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 65025 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 65025 / faDivB;

                    if (faR > 0xff) {
                        faR = 0xff;
                    }
                    if (faG > 0xff) {
                        faG = 0xff;
                    }
                    if (faB > 0xff) {
                        faB = 0xff;
                    }

                    int fbDiv = 0xff;
                    // Multiplying and then dividing by 255 returns the mask channel exactly; 64
                    // gives 64, never above 255.
                    int fbR = 0xff * ((mv >>> 16) & 0xff) / fbDiv;
                    int fbG = 0xff * ((mv >>> 8) & 0xff) / fbDiv;
                    int fbB = 0xff * ((mv) & 0xff) / fbDiv;
                    // The factor becomes 255 minus the mask channel; mask 64 gives 191.
                    // Destination 100 then yields (19100 + 127) / 255 = 75, rounded to nearest.
                    // The top byte is written as zero.
                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // Compute our result pixel value.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = (((dv) & 0xff) * fbB + 127) / 255;
                    // Write it back to the image.
                    dstRawStorage[dstix] = ((dr << 16) | (dg << 8) | db);
                }
            }
        }
    }
}
