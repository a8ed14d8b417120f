/*
 * Scales destination pixels in place by the inverse of a per-channel mask, inside the destination
 * clip trimmed to the area a source picture would cover. The source contributes only its extents
 * and surface translation; its pixels are never read. compose fetches the destination int array
 * and the mask array, uses the destination extents when the clip is null, and moves a negative
 * source start onto the destination offset. Each destination RGB byte is then multiplied by 255
 * minus the matching mask byte, over 255, with rounding.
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

public class ComposeConjointOutReverse implements IComposer {
    /**
     * Mask holding one int per pixel, addressed from the destination offset (dstX, dstY).
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOutReverse(BufferedImage maskImage) { this.maskImage = maskImage; }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast requires the destination to be backed by an int array.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast needs int-backed mask storage, and the stride treats each row as exactly one
        // image width long.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if ( dstClipOnSurface == null ) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // trim source offset for non-surface space
        if ( srcX < 0 ) { dstX -= srcX; srcX = 0; }
        // Moving a negative source start onto the destination keeps the mapping; srcY -4 with dstY
        // 1 becomes srcY 0, dstY 5.
        if ( srcY < 0 ) { dstY -= srcY; srcY = 0; }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Exclusive source limits in surface coordinates including the translation; they only
        // bound the clip boxes.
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
            // Boxes trimmed to nothing leave the loops below with no work.
            if ( dy2 > (srcY2+toDestY) ) dy2 = srcY2+toDestY;
            
            for ( int y = dy1; y < dy2; y++ ) {
                int dstix = ( y )*dstStride + dx1;
                // Mask row and column are measured from the destination offset, not from the clip
                // box.
                int maskix = ( y - dstY )*maskStride + (dx1 - dstX);
                
                for ( int x = dx1; x < dx2; x++, dstix++, maskix++ ) {
                    int dv = dstRawStorage[ dstix ];
                    int mv = maskRawStorage[ maskix ];
                    
                    int fbDiv = 255;
                    // Multiplying and dividing by 255 leaves the mask byte as it is, so each value
                    // is 0 to 255 before inversion.
                    int fbR = (fbDiv*((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (fbDiv*((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv*(mv & 0xFF)) / fbDiv;
                    
                    // Inverts the mask byte: mask 64 gives a factor of 191, mask 255 gives 0, and
                    // mask 0 gives 255.
                    fbR = (fbR > 255)?0:(255 - fbR);
                    fbG = (fbG > 255)?0:(255 - fbG);
                    fbB = (fbB > 255)?0:(255 - fbB);
                    
                    // Rounded product over 255: destination 200 with factor 191 gives
                    // (38200+127)/255 = 150, and factor 255 returns the channel unchanged.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    int db = ((dv & 0xFF) * fbB + 0x7F) / 0xFF;
                   
                    // The result is written back in place with a zero top byte.
                    dstRawStorage[ dstix ] = (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
