/*
 * Sets to zero every destination pixel that lies inside the clip and under the translated source
 * area, without reading any source bits. compose fetches the destination array and mask and maps
 * the source origin and far edge into destination coordinates. It trims each clip box to them and
 * writes zero across each trimmed row. Pixels elsewhere are not written.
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
 * Composes a conjoint_out mode on the dest_b8g8r8, src_a1, repeat_none, camask_r8g8b8 picture types to the surface
 *
 */
public class ComposeConjointOut implements IComposer {

	/**
	 * Mask image stored as one int per pixel, with its width as row stride; its pixel (0, 0) lines
	 * up with destination point (dstX, dstY).
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOut( BufferedImage maskImage ) {
	    this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
	    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // Without a clip the drawable's full extents are used, so the whole source-covered area is
        // cleared.
        if( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        // A negative source origin is moved to 0 and the destination origin by the same amount;
        // srcY -2 with dstY 5 becomes 0 and 7, keeping offset 7.
        if (srcY < 0) {
            dstY -= srcY;
            srcY= 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Far source edge in source coordinates, including the surface translation; width 40 with
        // translation x 8 gives 48.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            // A box wholly outside the source ends with dx1 >= dx2 or dy1 >= dy2, and the row loop
            // below then writes nothing.
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }
            
            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x++) {
                    int mv = maskRawStorage[maskix];
                    
                    dstRawStorage[dstix] = 0;
                    dstix++;
                    maskix++;
                }
            }
        }
	}

}
