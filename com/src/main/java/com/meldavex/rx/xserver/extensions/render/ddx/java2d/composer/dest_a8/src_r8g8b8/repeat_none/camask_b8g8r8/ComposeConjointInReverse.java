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
 * Conjoint in reverse onto an 8-bit alpha destination, with the int-per-pixel mask addressed from
 * the destination origin.
 */
public class ComposeConjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The image must be backed by a DataBufferInt, or the cast in compose throws
     * ClassCastException.
     */
    public ComposeConjointInReverse(BufferedImage image) {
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
            // Moving dstX with srcX keeps source and destination pixels paired. srcX -3 with dstX
            // 10 becomes srcX 0 with dstX 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive far edge of the source in surface coordinates.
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

            // A box wholly outside the source leaves dx1 >= dx2 and writes nothing.
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y=dy1; y<dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // Mask rows are assumed packed at the image width, indexed from dstX/dstY.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    
                    //Get the dest alpha value
                    byte dv = dstRawStorage[dstix];

                    //Get the mask pixel components (BGR) and treat the BGR as an A
                    int mv = maskRawStorage[maskix];
                    
                    //conjoint-in reverse doesn't have any math functions where Dca > 1 or Dca < 0
                    int fbA = dv&0xFF;
                    // Zero alpha would divide by zero. 0x7FFFFFFF makes the following clamp select
                    // 0xFF.
                    fbA = fbA==0 ? 0x7FFFFFFF : (0xFF*0xFF)/fbA;
                    // Capping before the multiply keeps dv*fbA at most 255*255. Any dv from 1 to
                    // 255 gives 65025/dv >= 255, so fbA ends at 255.
                    if (fbA>0xFF) {fbA=0xFF;}

                    // With fbA 255 this is (dv*255 + 127)/255 = dv. dv 0 gives 127/255 = 0, and dv
                    // 128 gives 32767/255 = 128.
                    int da = ((((dv&0xFF)*fbA))+0x7F)/0xFF;

                    dstRawStorage[dstix] = (byte) da;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
