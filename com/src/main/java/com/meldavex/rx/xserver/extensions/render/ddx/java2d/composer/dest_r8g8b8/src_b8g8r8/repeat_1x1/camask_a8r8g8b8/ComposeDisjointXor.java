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
 * Component-alpha composer. Every destination channel has its own factor, taken from the matching
 * mask channel. The destination keeps red in bits 16-23 and blue in bits 0-7. The single source
 * pixel is read the other way round: red in bits 0-7 and blue in bits 16-23.
 */
public class ComposeDisjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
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
            // Mask coordinates are destination coordinates minus (dstX, dstY). For example, pixel
            // (10,5) with dstX=8, dstY=4 and maskStride=20 reads maskix 1*20+2 = 22. srcX and srcY
            // are not read, since every pixel uses the one source value.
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
                    // The clamp must come before the multiply below, or MAX_VALUE times a channel
                    // would wrap the int.
                    faR = 255 < faR ? 255 : faR;
                    faG = 255 < faG ? 255 : faG;
                    faB = 255 < faB ? 255 : faB;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;
                    // retreive fb and adjust
                    int fbR = (255 - ((mv >>> 16 ) & 0xff)) < 0 ? 0 : (255 - ((mv >>> 16 ) & 0xff));
                    int fbG = (255 - ((mv >>> 8  ) & 0xff)) < 0 ? 0 : (255 - ((mv >>> 8  ) & 0xff));
                    int fbB = (255 - ((mv >>> 0  ) & 0xff)) < 0 ? 0 : (255 - ((mv >>> 0  ) & 0xff));
                    fbR = 255 * fbR / 255;
                    fbG = 255 * fbG / 255;
                    fbB = 255 * fbB / 255;
                    fbR = 255 < fbR ? 255 : fbR;
                    fbG = 255 < fbG ? 255 : fbG;
                    fbB = 255 < fbB ? 255 : fbB;
                    // Compute r*fa + s*fb
                    int dr = ((sv & 0xff) * faR) + (((dv >>> 16) & 0xff) * fbR);
                    // Adding 0x7f before dividing by 255 rounds to nearest instead of truncating.
                    // Take source red 200, destination red 100 and mask red 64: fa is 0 and fb 191,
                    // so (0 + 100*191 + 127) / 255 = 75.
                    dr = ((dr + 0x7f) / 255);
                    dr = 255 < dr ? 255 : dr;
                    // Green sits in bits 8-15 in both layouts.
                    int dg = ((sv >>> 8) & 0xff) * faG + (((dv >>> 8) & 0xff) * fbG);
                    dg = ((dg + 0x7f) / 255);
                    dg = 255 < dg ? 255 : dg;
                    // Blue comes from source bits 16-23 but destination bits 0-7, because the two
                    // layouts swap red and blue.
                    int db = ((sv >>> 16) & 0xff) * faB + ((dv & 0xff) * fbB);
                    db = ((db + 0x7f) / 255);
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
