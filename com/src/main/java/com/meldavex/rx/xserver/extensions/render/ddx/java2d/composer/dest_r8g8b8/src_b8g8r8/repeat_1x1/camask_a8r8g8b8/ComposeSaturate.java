package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * The destination keeps full weight, and the source, weighted by the mask, is added only in
 * channels where the mask is 0, so it adds nothing. Red is read from source bits 0-7 and
 * destination bits 16-23.
 */
public class ComposeSaturate implements IComposer {
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        // Grab a handle to our destination surface
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Get the storage for this surface
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        // Get the stride for this surface
        int dstStride = surfaceBuffer.getStorageStride();
        // Get a handle for our source surface
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Get the storage for the source surface
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source is a 1x1 repeat, so grab its single pixel
        int sv = srcRawStorage[0];
        // Get the storage for our mask image
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // Mask rows are indexed by image width, so the mask data must have no padding between
        // rows.
        int maskStride = maskImage.getWidth();
        // If there is no clip associated with this operation then assume the entire surface.
        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable extents are composited.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Cycle through all the rectangles in our clip area
        for (Box box : dstClipOnSurface) {
            // Grab the bounds of the box
            int dx1 = box.getX1();
            // Mask coordinates are destination coordinates minus (dstX, dstY). srcX and srcY are
            // not read, since the one source pixel covers everything.
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Now go through all the rows
            for (int y = dy1; y < dy2; y++) {
                // Compute the index  for dest
                int dstix = (y * dstStride) + dx1;
                // Compute the index for the mask
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                // Now cycle through all the coordinates
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // grab the destination pixel
                    int dv = dstRawStorage[dstix];
                    // Grab the mask pixel
                    int mv = maskRawStorage[maskix];
                    // retreive fa and adjust
                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8 ) & 0xff);
                    int faDivB = ((mv >>> 0 ) & 0xff);
                    // The destination has no alpha, so (1 - Da) is always zero
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
                    // The clamp must come before the multiply, or MAX_VALUE times a channel would
                    // wrap the int.
                    faR = 255 < faR ? 255 : faR;
                    faG = 255 < faG ? 255 : faG;
                    faB = 255 < faB ? 255 : faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;
                    // Compute r*fa + s*255
                    int dr = ((sv & 0xff) * faR) + 255 * (((dv >>> 16) & 0xff));
                    // The 0x7f term rounds the division to nearest. Take destination red 200: with
                    // mask red 0 the factor is weighted down to 0, and with any nonzero mask red it
                    // is 0, so (51000 + 127) / 255 = 200 leaves the destination as it was.
                    dr = dr + 0x7f;
                    dr /=255;
                    dr = 255 < dr ? 255 : dr;
                    // >>> binds tighter than &, so this is (sv >>> 8) & 0xff, the green byte.
                    int dg = ((sv >>> 8 & 0xff) * faG) + 255 * (((dv >>> 8) & 0xff));
                    dg = dg + 0x7f;
                    dg = dg / 255;
                    dg = 255 < dg ? 255 : dg;
                    // Blue comes from source bits 16-23 but destination bits 0-7.
                    int db = ((sv >>> 16 & 0xff) * faB) + 255 * ((dv & 0xff));
                    db = db + 0x7f;
                    db = db / 255;
                    db = 255 < db ? 255 : db;
                    // Create pixel data
                    int pixel = dr << 16 | dg << 8 | db << 0;
                    // Now save the destination
                    dstRawStorage[dstix] = pixel;
                }
            }
        }
    }
}
