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
 * Conjoint atop reverse onto an 8-bit alpha destination, with the int-per-pixel mask addressed
 * from the destination origin.
 */
public class ComposeConjointAtopReverse implements IComposer {
    private final BufferedImage maskImage;
    /**
     * The image must be backed by a DataBufferInt for the cast in compose.
     */
    public ComposeConjointAtopReverse(BufferedImage image) {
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
            // Moving dstX with srcX keeps the pixel pairing. srcX -3 with dstX 10 becomes srcX 0
            // with dstX 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive far edge of the source, translated to surface coordinates.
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

            // A box outside the source ends with dx1 >= dx2 and writes nothing.
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX ;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY ;

            for (int y=dy1; y<dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // The mask is indexed from dstX/dstY with rows packed at the image width, so it
                // must cover the clipped area.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    
                    //Get the dest alpha value
                    byte dv = dstRawStorage[dstix];

                    //Get the mask pixel components (BGR) and treat the BGR as an A
                    int mv = maskRawStorage[maskix];
                    
                    //conjoint-atop reverse doesn't have any math functions where Dca > 1 or Dca < 0
                    int faA = (0xFF*(dv&0xFF))/0xFF;
                    // faA equals dv, so this yields 255 - dv.
                    faA = faA>0xFF ? 0 : 0xFF - faA;
                    int fbA = dv&0xFF;
                    // Zero alpha would divide by zero. 0x7FFFFFFF makes the following clamp pick
                    // 0xFF.
                    fbA = fbA==0 ? 0x7FFFFFFF : (0xFF*0xFF)/fbA;
                    // Capping before the multiply keeps dv*fbA within 65025. dv 128 gives 508,
                    // capped to 255, and dv 0 also ends at 255.
                    if (fbA>0xFF) {fbA=0xFF;}
                    
                    // (255 - dv)*255 + dv*255 is always 65025, so da is 255 for every dv. For dv
                    // 128, 65152/255 = 255.
                    int da = (((faA*0xFF)+((dv&0xFF)*fbA))+0x7F)/0xFF;
                    if (da>0xFF) {da=0xFF;}

                    dstRawStorage[dstix] = (byte) da;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
