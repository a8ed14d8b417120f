/*
 * Applies the reverse ATOP blend of an 8-bit alpha-only source onto a 32-bit ARGB destination
 * under a per-channel mask, with no source repeat. compose gets the raw arrays of both drawables
 * and the mask, normalizes negative source origins and trims each clip box to the source
 * rectangle. For each remaining pixel the output alpha equals the source alpha. Each destination
 * colour is scaled by the source alpha times its mask channel, and the pixel is stored back in
 * place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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
 * PictOpAtopReverse
 * OL => a:Sa c:(1-Sa)Cd + SRa*Ca
 */
public class ComposeAtopReverse implements IComposer {

    /**
     * Per-pixel mask; this class reads red from bits 16 to 23, green from bits 8 to 15 and blue
     * from the low byte.
     */
    private final BufferedImage maskImage;


    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination storage holds one packed ARGB int per pixel.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask is indexed as rows of width ints with its origin at (dstX, dstY).
        int maskStride = maskImage.getWidth();


        // Without a clip, the whole destination drawable is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());


        // Normalize so that we don't go off the top left of the surface
        if (srcX < 0) {
            // Shifting both origins by the same amount keeps each source pixel paired with its
            // destination pixel.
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
        // Translation from source to destination coordinates.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clips each box to the source rectangle's span on the destination, so rows and
            // columns outside the source are never read.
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
                // The destination index is absolute on the surface; the source and mask indices
                // start at the matching spot and advance together with it along the row.
                int dstix = (y * dstStride) + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // fa = 255 - Ad weighs the source alpha.
                    final int fa = 255 - (dv >>> 24);
                    // With fbA Sa, alpha becomes Sa(255-Ad)/255 + Sa*Ad/255 = Sa. Sa 255 and Ad 100
                    // give (39525+25500+127)/255 = 255, and Sa 0 gives 0.
                    final int fbA = sv & 0xFF;
                    // Sa times the mask's red channel, rounded: Sa 128 with mask 255 gives
                    // (32640+127)/255 = 128.
                    final int fbR = ((sv & 0xFF) * ((mv >>> 16) & 0xFF) + 127) / 255; // Ra
                    final int fbG = ((sv & 0xFF) * ((mv >>> 8) & 0xFF) + 127) / 255;
                    final int fbB = ((sv & 0xFF) * (mv & 0xFF) + 127) / 255;

                    // OL => a:Sa c:(1-Sa)Cd + SRa*Ca
                    int da = (((sv & 0xFF) * fa) + ((dv >>> 24) * fbA) + 127) / 255;
                    // Sa(255-Ad) + Ad*Sa equals 255*Sa, so the rounded alpha stays within 0 to 255
                    // and this clamp only guards the packed layout.
                    if (da > 255) da = 255;

                    // Each colour channel is scaled by Sa times its mask channel: mask 0 clears it,
                    // and with Sa 255 mask 255 keeps it.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 127) / 255;
                    // Example: green 100 with fbG 128 gives (12800+127)/255 = 50.
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 127) / 255;
                    int db = (((dv & 0xFF) * fbB) + 127) / 255;

                    // Stores the recombined ARGB pixel in place.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }

    }

}
