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
 * Conjoint atop onto an 8-bit alpha destination, with the int-per-pixel mask addressed from the
 * destination origin.
 */
public class ComposeConjointAtop implements IComposer {
    private final BufferedImage maskImage;
    /**
     * The image must be backed by a DataBufferInt for the cast in compose.
     */
    public ComposeConjointAtop(BufferedImage image) {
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
            // Moving dstX with srcX keeps each source pixel over the same destination pixel. srcX
            // -3 with dstX 10 becomes srcX 0 with dstX 13.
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

            // A box outside the source leaves dx1 >= dx2 and the row loop runs zero times.
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y=dy1; y<dy2; ++y) {
                int dstix = (y * dstStride) + dx1;
                // The mask is indexed relative to dstX/dstY, and rows are assumed packed at the
                // image width.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x) {
                    
                    //Get the dest alpha value
                    byte dv = dstRawStorage[dstix];

                    //Get the mask pixel components (BGR) and treat the BGR as an A
                    int mv = maskRawStorage[maskix];
                    
                    //conjoint-atop doesn't have any math functions where Dca > 1 or Dca < 0
                    int faA = (0xFF*(dv&0xFF))/0xFF;
                    if (faA>0xFF) {faA=0xFF;}
                    int fbA = dv&0xFF;
                    // A zero alpha would divide by zero. 0x7FFFFFFF acts as an unbounded quotient,
                    // so the next step takes the > 0xFF branch.
                    fbA = fbA==0 ? 0x7FFFFFFF : (0xFF*0xFF)/fbA;
                    // Quotients above 0xFF give 0. For dv 128, 65025/128 = 508, so fbA is 0 and da
                    // = (128*255 + 127)/255 = 128.
                    fbA = fbA>0xFF ? 0 : 0xFF - fbA;
                    
                    // faA equals dv here, since (255*dv)/255 divides exactly. The + 0x7F rounds
                    // the division to nearest.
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
