/*
 * Writes source pixels into a destination surface with each channel scaled by a factor derived
 * from a per-channel mask. compose fetches the int arrays of the source, the destination and the
 * mask image, uses the destination extents when no clip is given, and moves a negative source
 * start onto the destination offset. Each clip box is trimmed to the source area mapped into
 * destination space, then processed row by row. For each pixel, the mask byte is turned into a
 * quotient, then into 255 minus that quotient, floored at 0. That factor scales the source channel
 * and the result replaces the destination channel, which is never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOut implements IComposer {
    /**
     * Mask holding one int per pixel, addressed from the destination offset (dstX, dstY).
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOut(BufferedImage maskImage) { this.maskImage = maskImage; }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both casts require int-backed drawables; other storage types throw ClassCastException.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride  = srcBuffer.getStorageStride();
        
        // The cast needs int-backed mask storage, and the stride treats each row as exactly one
        // image width long.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if ( dstClipOnSurface == null ) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // trim source offset for non-surface space
        if ( srcX < 0 ) { dstX -= srcX; srcX = 0; }
        // A negative source start moves onto the destination: srcX -2 with dstX 6 becomes srcX 0,
        // dstX 8.
        if ( srcY < 0 ) { dstY -= srcY; srcY = 0; }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source limits in surface coordinates, offset by the picture's surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth()   + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()  + translation.y;
        
        // Destination column x reads source column x - toDestX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // trim clip rect to source extents
            if ( dx1 < (srcX+toDestX)  ) dx1 = srcX+toDestX;
            if ( dy1 < (srcY+toDestY)  ) dy1 = srcY+toDestY;
            
            if ( dx2 > (srcX2+toDestX) ) dx2 = srcX2+toDestX;
            // After trimming, an empty box leaves the row and column loops with nothing to do.
            if ( dy2 > (srcY2+toDestY) ) dy2 = srcY2+toDestY;

            for ( int y = dy1; y < dy2; y++ ) {
                // Source position undoes the offset and uses the source stride, the destination
                // uses surface coordinates, and the mask is measured from dstX, dstY.
                int srcix = ( y - toDestY )*srcStride + (dx1 - toDestX);
                int dstix = ( y )*dstStride + dx1;
                int maskix = ( y - dstY )*maskStride + (dx1 - dstX);
                
                for ( int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++ ) {
                    int sv = srcRawStorage[ srcix ];
                    int mv = maskRawStorage[ maskix ];
                    
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;
                    
                    // A zero mask byte gives Integer.MAX_VALUE instead of dividing by zero.
                    int faR = (faDivR==0)?Integer.MAX_VALUE:(255*255)/faDivR;
                    int faG = (faDivG==0)?Integer.MAX_VALUE:(255*255)/faDivG;
                    int faB = (faDivB==0)?Integer.MAX_VALUE:(255*255)/faDivB;
                    
                    // Any quotient above 255 becomes a factor of 0. Mask 255 gives 65025/255 =
                    // 255, then 255 - 255 = 0; mask 128 gives 508, so 0; mask 0 gives MAX_VALUE,
                    // so 0.
                    faR = (faR > 255)?0:(255 - faR);
                    faG = (faG > 255)?0:(255 - faG);
                    faB = (faB > 255)?0:(255 - faB);
                    
                    // Rounded multiply by factor/255; with factor 0, every channel becomes
                    // (0+127)/255 = 0.
                    int dr = (((sv >>> 16) & 0xFF) * faR + 0x7F) / 0xFF;
                    int dg = (((sv >>> 8) & 0xFF) * faG + 0x7F) / 0xFF;
                    int db = ((sv & 0xFF) * faB + 0x7F) / 0xFF;
                    
                    // The packed value keeps its top byte at zero.
                    dstRawStorage[ dstix ] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
