/*
 * Blends source pixels over destination pixels through a per-channel mask, storing the RGB result
 * in the destination surface. compose fetches the int arrays of the source, the destination and
 * the mask image, uses the destination extents when no clip is given, and moves a negative source
 * start onto the destination offset. Each clip box is trimmed to the source area mapped into
 * destination space. Per channel, the result is the full source value plus the destination value
 * scaled by 255 minus the mask byte, over 255, rounded and capped at 255. Both source and
 * destination pixels are read before the destination is overwritten.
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

public class ComposeConjointOver implements IComposer {
    /**
     * Mask holding one int per pixel, addressed from the destination offset (dstX, dstY).
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOver(BufferedImage maskImage) { this.maskImage = maskImage; }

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
        // A negative source start moves onto the destination: srcX -5 with dstX 10 becomes srcX 0,
        // dstX 15.
        if ( srcY < 0 ) { dstY -= srcY; srcY = 0; }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source limits in surface coordinates, offset by the picture's surface
        // translation; the next lines give the source-to-destination offset.
        int srcX2 = srcPicture.getDrawable().getWidth()   + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()  + translation.y;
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
            // A box trimmed to nothing leaves dx1 >= dx2 or dy1 >= dy2, and the loops then skip
            // it.
            if ( dy2 > (srcY2+toDestY) ) dy2 = srcY2+toDestY;

            for ( int y = dy1; y < dy2; y++ ) {
                // Source position undoes the offset and uses the source stride, the destination
                // uses surface coordinates, and the mask is measured from dstX, dstY.
                int srcix = ( y - toDestY )*srcStride + (dx1 - toDestX);
                int dstix = ( y )*dstStride + dx1;
                int maskix = ( y - dstY )*maskStride + (dx1 - dstX);
                
                for ( int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++ ) {
                    int sv = srcRawStorage[ srcix ];
                    int dv = dstRawStorage[ dstix ];
                    int mv = maskRawStorage[ maskix ];
                    
                    int fbDiv = 255;
                    // Multiplying and dividing by 255 leaves each mask byte as it is.
                    int fbR = (fbDiv*((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (fbDiv*((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv*(mv & 0xFF)) / fbDiv;
                    
                    // Each factor becomes 255 minus the mask byte, so mask 128 gives 127 and mask
                    // 0 gives 255.
                    fbR = (fbR > 255)?0:(255 - fbR);
                    fbG = (fbG > 255)?0:(255 - fbG);
                    fbB = (fbB > 255)?0:(255 - fbB);
                    
                    // Source 100, destination 200 and factor 127 give (25500+25400+127)/255 = 200.
                    int dr = ((fbDiv*((sv >>> 16) & 0xFF)) + ((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
                    // The sum can exceed 255: source 200, destination 200 and factor 255 give
                    // 102127/255 = 400, capped here to 255.
                    if ( dr > 255 ) dr = 0xFF;
                    
                    int dg = ((fbDiv*((sv >>> 8) & 0xFF)) + ((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    if ( dg > 255 ) dg = 0xFF;
                    
                    int db = ((fbDiv*(sv & 0xFF)) + (dv & 0xFF) * fbB + 0x7F) / 0xFF;
                    if ( db > 255 ) db = 0xFF;
                    
                    // The packed value has a zero top byte.
                    dstRawStorage[ dstix ] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
