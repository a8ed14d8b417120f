/*
 * Darkens an RGB destination through a component-alpha mask weighted by an 8-bit source alpha.
 * Each destination channel is multiplied by the source alpha times the matching mask channel, with
 * each product divided by 255 and rounded. compose looks up the destination ints, the mask ints
 * and the source bytes, and uses the drawable extents when no clip is given. It then moves
 * negative source offsets onto the destination and walks each clip box, limited to the mapped
 * source rectangle. Written pixels keep only their three RGB bytes, so the top byte becomes zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_a8r8g8b8;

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
 * Composer whose output scales each destination RGB channel by the source alpha times the matching
 * mask channel, the same result as ComposeAtopReverse. Only pixels inside both the clip and the
 * mapped source rectangle change.
 */
public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Mask of packed ints whose red, green and blue bytes weight the matching destination
     * channels; compose never reads its top byte.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        /*
		 * Prepare raw storage for quick access
		 */
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        /*
		 * Prepare mask storage for quick access
		 */
        int[] maskRawStorage = ((DataBufferInt) (maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();
          /*
		 * Check if there was no clip list
		 */
        if (dstClipOnSurface == null) {
                dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
  		/*
		 * Translate negative coordinates to positive numbers
		 * by moving proportional amount to dest coords
		 */
        if (srcX < 0) {
            // Example: srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so source column 0 still
            // lands on the same destination column; the mask origin moves with dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the exclusive right and bottom source edges: the drawable size plus
        // its surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX maps a source x to the destination and subtracting it maps back; srcX +
        // toDestX equals dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            /*
			 * Limit to source
			 */
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            // When the clip box and the source rectangle do not overlap, dx1 >= dx2 or dy1 >= dy2
            // and the loops below write nothing.
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            /*
            The core alpha composition is here
            */
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // Rounded product per channel, for example sa 128 with mask red 255 gives
                    // (32640+127)/255 = 128.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv) & 0xFF;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 65025/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 65025/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 65025/faDivB;

                    // Clip to 255 and invert
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    int fbDiv = 255;
                    // For channel values 0 to 255, 255*m/255 is m, so each factor equals the
                    // scaled mask channel and the clamp below leaves it as it is.
                    int fbR = 255*((mv >>> 16) & 0xFF)/255;
                    int fbG = 255*((mv >>> 8) & 0xFF)/255;
                    int fbB = 255*((mv) & 0xFF)/255;
                    // Clip to 255
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = (((dv) & 0xFF) * fbB + 127) / 255;
                    // Example: destination red 200 with factor 128 gives (25600+127)/255 = 100; a
                    // factor of 0 clears the channel and 255 keeps it.
                    dstRawStorage[dstix] = (dr) << 16 | (dg) << 8 | db;
                }
            }
        }
    }
}
