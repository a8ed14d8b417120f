/*
 * Applies the XOR blend of an 8-bit alpha-only source onto a 32-bit ARGB destination, with each
 * colour channel scaled by its own mask channel and no source repeat. compose fetches the raw
 * pixel arrays of both drawables and the int array behind the mask image. It then shifts negative
 * source origins onto the destination and trims each box of the destination clip to the source
 * rectangle. Every pixel left in those boxes is read, blended per channel and written back in
 * place into the destination array.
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

/**
 * PictOpXor
 * OL => a:SaAd^Sa(255-Ad) c:ScCd^Sc(255-Ad)
 */
public class ComposeXor implements IComposer {

    /**
     * Per-pixel mask with one packed int per pixel; this class reads red from the low byte, green
     * from bits 8 to 15 and blue from bits 16 to 23, and never reads the top byte.
     */
    private final BufferedImage maskImage;


    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination pixels are packed ints with alpha in bits 24 to 31 and red, green and blue
        // below, the same layout written back at the end of the pixel loop.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // The source holds one unsigned alpha byte per pixel and no colour.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are taken as width ints apart, and the mask origin sits at the destination
        // point (dstX, dstY).
        int maskStride = maskImage.getWidth();


        // With no clip, the whole destination drawable's extents are used.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // Normalize so that we don't go off the top left of the surface
        if (srcX < 0) {
            // Moving both origins keeps source and destination pixels paired: srcX -3 with dstX 10
            // becomes srcX 0 and dstX 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Align the source and target coordinate system.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX and toDestY to a source coordinate gives the matching destination
        // coordinate.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // These four clamps intersect the clip box with the source rectangle placed on the
            // destination, so reads stay inside the source's right and bottom edges; a box wholly
            // outside ends with dx1 >= dx2 or dy1 >= dy2 and its loops do not run.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                // The mask column is measured from dstX, so with dstX 13 and dx1 15 the row starts
                // at mask column 2.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // fa = 255 - Ad weighs the source alpha, and fbA = 255 - Sa weighs the
                    // destination alpha.
                    final int fa = 255 - (dv >>> 24);
                    final int fbA = 255 - (sv & 0xFF);
                    // Each colour weight is 255 minus Sa times that mask channel, rounded to 8
                    // bits: Sa 200 and mask 100 give 255 - (20000+127)/255 = 255 - 78 = 177.
                    final int fbR = 255 - ((sv & 0xFF) * (mv & 0xFF) + 127) / 255;
                    final int fbG = 255 - ((sv & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255;
                    final int fbB = 255 - ((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255;

                    // OL => a:SaAd^Sa(255-Ad) c:ScCd^Sc(255-Ad) [OL can not be used]
                    int da = (((sv & 0xFF) * fa) + ((dv >>> 24) * fbA) + 127) / 255;
                    // Sa(255-Ad) + Ad(255-Sa) is at most 255*255; Sa 255 with Ad 0 gives
                    // (65025+127)/255 = 255, so the clamp keeps alpha within the 8 bits the shift
                    // below expects.
                    if (da > 255) da = 255;

                    // Only the destination colour is scaled, since the source has no colour: red
                    // 200 with fbR 177 gives (35400+127)/255 = 139.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = (((dv & 0xFF) * fbB) + 127) / 255;

                    // Repacks the four rounded channels, each 0 to 255, into the same ARGB slot.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }

    }


}
