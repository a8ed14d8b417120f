/*
 * Inverts each a8 destination byte in place, replacing a stored alpha d with 255 minus d. It works
 * through the disjoint-xor source and destination factors, and each result depends only on d.
 * compose first gets the destination byte buffer and the mask's int pixels. It then turns a null
 * clip into the full drawable, moves any negative source origin onto the destination, and cuts
 * every clip box to the source picture's extent. It then walks each box row by row, moving the
 * destination and mask indices forward together one pixel at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * class to compose DisjointXor onto an a8 picture from an r8g8b8 source with repeat_none and an r8g8b8 component-alpha mask.
 */
public class ComposeDisjointXor implements IComposer
{   
    private final
    BufferedImage maskImage;
    
    public
    ComposeDisjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void
    compose( 
            final Picture srcPicture,
            final Picture dstPicture,
            Region        dstClipOnSurface, // confined drawable coordinates
            int srcX, int srcY,             //drawable coordinates
            int dstX, int dstY )          //drawable coordinates
    {
        final IDDXDrawable  surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // BufferedImage.getData returns a copy of the image as a Raster, so this array is a
        // snapshot. The cast needs an int-backed image with one int per pixel, which is why the
        // image width serves as the mask stride.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        
        if( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        
        // A negative source origin is clamped to zero and the same amount is added to the
        // destination, so srcX -3 with dstX 10 becomes srcX 0 with dstX 13, and the pixels stay
        // aligned.
        if( srcX < 0 ) { dstX += -srcX; srcX = 0; }
        if( srcY < 0 ) { dstY += -srcY; srcY = 0; }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
 
        //translate src coordinates to surface pixel coordinates
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        
        //calculate the translation between src and dst coordinates.
        //Note that these are pixel-coordinates, as the resulting values are only needed to access pixelvalues.
        final int toDestX = (dstX - srcX);
        final int toDestY = (dstY - srcY);
        
        for (Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            //confine drawing-area to src-area
            if( dx1 < srcX + toDestX ) dx1 = srcX + toDestX;
            // Together with its neighbours this limits the box to the source's shifted extent. For
            // example, srcX 2, dstX 10, width 50 and no translation cut a 0..100 box to columns 10
            // to 57. If the result is empty, the loops below do nothing.
            if( dy1 < srcY + toDestY ) dy1 = srcY + toDestY;
            if( dx2 > srcX2 + toDestX ) dx2 = srcX2 + toDestX;
            if( dy2 > srcY2 + toDestY ) dy2 = srcY2 + toDestY;
            
            //now dx1, dx2, dy1, dy2 are in surface-drawable coordinates
            
            for( int y = dy1; y < dy2; y++ )
            {
                // Each pixel is one byte, so a row starts at y times the byte stride, plus the
                // first column.
                int dstix = y * dstStride + dx1;
                // The mask is addressed relative to the destination origin, so mask pixel (0,0)
                // lines up with dstX, dstY.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                
                for( int x = dx1; x < dx2; x++, dstix++, maskix++ )
                {

                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faDivA = 255;
                    // Masking with 0xFF reads the signed byte as 0..255, and the
                    // multiply-then-divide by 255 leaves faA equal to 255 minus d, so it never
                    // exceeds 255.
                    int faA = (255*(255-(dv & 0x0000000FF)))/faDivA;
                    if( faA > 255 ) faA = 255;
                    
                    int fbDiv = (dv & 0x0000000FF);
                    // fbA becomes 255 when d is 0, because MAX_VALUE is clamped on the next line.
                    // For any other d it is 0, since 0 divided by a positive number is 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 0/fbDiv;
                    if( fbA > 255 ) fbA = 255;

                    int da;
                    // Adding 127 rounds to the nearest value. d 0 gives (65025 + 127)/255 = 255,
                    // and d 100 gives (39525 + 127)/255 = 155.
                    da = (255*faA + (dv & 0x0000000FF)*fbA + 127)/255;
                    if( da > 255 ) da = 255;

                    // The narrowing cast keeps the low eight bits, so 200 is stored as -56 and
                    // reads back as 200 through the 0xFF mask.
                    dstRawStorage[ dstix ] = (byte)da;
                }

                
            }
            
        }
    }
}
