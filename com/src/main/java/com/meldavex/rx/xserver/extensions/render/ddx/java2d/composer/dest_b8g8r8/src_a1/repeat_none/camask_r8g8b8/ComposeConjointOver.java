/*
 * Multiplies each destination pixel's red, green and blue by the inverse of the one-bit source
 * pixel times the matching mask channel. Channels with a clear source bit or a zero mask are left
 * as they are. compose fetches the raw destination, source and mask arrays, normalises a negative
 * source origin and trims each clip box to the translated source extent. It then scans every row
 * with running destination and mask indices, reading the source bit by its bit address. Nothing
 * outside the trimmed boxes is written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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
 * Composes a conjoint_over mode on the dest_b8g8r8, src_a1, repeat_none, camask_r8g8b8 picture types to the surface
 *
 */
public class ComposeConjointOver implements IComposer {

	/**
	 * Per-component mask, one int per pixel, with red, green and blue in bits 16..23, 8..15 and
	 * 0..7; its pixel (0, 0) sits under destination point (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOver( BufferedImage maskImage ) {
	    this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
	    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Times 32 turns the int stride into bits per row; srcix = row * srcStride + column is
        // then a bit address, and srcix >> 5 picks the int.
        int srcStride = srcBuffer.getStorageStride()<<5;
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // A null clip means the drawable's full extents.
        if( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY= 0;
        }
        // The source far edges include the surface translation, and toDestX and toDestY convert
        // source coordinates to destination ones; source column 4 with offset 13 is destination
        // column 17.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Boxes are cut to the source area; a box outside it leaves dx1 >= dx2 or dy1 >= dy2
            // and is skipped by the loops.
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
            
            for(int y = dy1; y < dy2; y++) {
                // Both indices restart at each row; the mask index is measured from (dstX, dstY),
                // not from the surface origin.
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;
                    
                    int fbDiv = 255;
                    // 255 * sv*c / 255 equals sv*c, so after inversion each factor is 255 minus the
                    // source bit times the mask channel. Mask 255 under a set bit clears the
                    // channel and mask 0 or a clear bit leaves it unchanged.
                    int fbR = 255 * sv * ((mv >>> 16) & 0xFF) / 255;
                    int fbG = 255 * sv * ((mv >>> 8) & 0xFF) / 255;
                    int fbB = 255 * sv * ((mv) & 0xFF) / 255;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;
                    
                    // The result is rounded. For example, 200 with mask 64 under a set source bit
                    // (factor 191) gives (38200 + 127) / 255 = 150.
                    int dr = (((dv) & 0xFF) * fbR + 127) / 255;
                    int dg = (((dv >>> 8)  & 0xFF) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;
                    // A channel with a clear source bit comes back as (v * 255 + 127) / 255 = v,
                    // and the top byte is written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                    dstix++;
                    maskix++;
                }
            }
        }
	}

}
