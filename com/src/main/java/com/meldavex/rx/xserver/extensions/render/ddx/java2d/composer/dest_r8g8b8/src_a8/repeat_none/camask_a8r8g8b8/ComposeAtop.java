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
 * Composer that scales each destination RGB channel by 255 minus the source alpha times the
 * matching mask channel. It writes only pixels inside both the clip and the source rectangle mapped
 * onto the destination.
 */
public class ComposeAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * The source only bounds the area, through its size and surface translation, and its pixels
     * are never read. A box that clamps to nothing leaves both loops idle.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        /*
		 * Prepare raw storage for quick access
		 */
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination buffer must be int-backed, one packed RGB pixel per element, or this
        // cast throws.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        /*
		 * Prepare mask storage for quick access
		 */
        int[] maskRawStorage = ((DataBufferInt) (maskImage.getData().getDataBuffer())).getData();
        // The mask width serves as its row stride, so mask rows must lie back to back.
        int maskStride = maskImage.getWidth();
          /*
		 * Check if there was no clip list
		 */
        if (dstClipOnSurface == null) {
            // With no clip list the whole destination drawable is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
  		/*
		 * Translate negative coordinates to positive numbers
		 * by moving proportional amount to dest coords
		 */
        if (srcX < 0) {
            // Shifting keeps the source-to-destination offset: srcX -3 with dstX 10 becomes srcX 0
            // with dstX 13, an offset of 13 either way.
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
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            // Each box is clamped to the source rectangle carried into destination coordinates.
            // The far edges add the surface translation.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            /*
			 * Limit to source
			 */
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
            /*
            The core alpha composition is here
            */
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with the adjusted dstX and dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;
                    // Ra=Sa*(1-Da)      Ra'=0 + Ra*Da = Ra*Da
                    // Da'=Sa*Da + Da*(1-Sa) = Da
                    //     Da*(1-Ra)     Ra * (1-Da) + Da * (1-Ra)
                    int fbR = 255 - ((mv >>> 16) & 0xFF);
                    int fbG = 255 - ((mv >>> 8) & 0xFF);
                    int fbB = 255 - (mv & 0xFF);
                    // Adding 127 rounds the divide by 255. Red 200 with mask red 64 gives 200*191
                    // = 38200, and 38327/255 = 150.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    int db = (((dv) & 0xFF) * fbB + 127) / 255;
                    // Only 24 bits are stored, so the top byte is always written as zero.
                    dstRawStorage[dstix] = (dr) << 16 | (dg) << 8 | db;
                }
            }
        }
    }
}
