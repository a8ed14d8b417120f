package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
 * Composes onto an 8-bit alpha destination, one byte per pixel. The int-per-pixel mask image is
 * addressed from the destination origin, not the source origin.
 */
public class ComposeAtop implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The image must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    public ComposeAtop(BufferedImage image) {
        maskImage = image;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        //If no clip is set, clip to the drawable size
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Adjust any negative srcX/srcY to fit the visible source
        if (srcX<0) {
            // Shifting the destination by the same amount keeps source and destination pixels
            // paired. srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive far edge of the source in surface coordinates, used with toDestX to cap each
        // box.
        int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        //Handle the offsets to adjust from src and dst being aligned to the surface to them being aligned to each other
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Make sure the rectangle does not go outside of the source image. Note the transform is applied to the src coordinates NOT the computed rect
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;

            // Lower bounds are capped at dstX/dstY and upper bounds at srcX2 + toDestX. A box
            // wholly outside the source ends with dx1 >= dx2, so the loops do nothing.
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y=dy1; y<dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // maskStride assumes mask rows packed at the image width, and the mask must cover
                // every clipped pixel.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    
                    //Get the dest alpha value
                    byte dv = dstRawStorage[dstix];

                    //Get the mask pixel components (BGR) and treat the BGR as an A
                    int mv = maskRawStorage[maskix];
                    
                    //atop doesn't have any math functions where Dca > 1 or Dca < 0
                    int fa = dv&0xFF;
                    // With fbA at 0, da reduces to (dv*255 + 127)/255, which is dv. For example,
                    // 200 gives 51127/255 = 200.
                    int fbA = 0;

                    // Adding 0x7F before dividing by 0xFF rounds to nearest instead of truncating.
                    int da = (((fa*0xFF)+((dv&0xFF)*fbA))+0x7F)/0xFF;
                    if (da>0xFF) {da=0xFF;}

                    dstRawStorage[dstix] = (byte) da;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
