/*
 * Blends a source picture into an opaque 24-bit destination surface through a per-channel mask
 * image, writing each result back into the destination's int array in place. The constructor keeps
 * the mask, and compose reads raw storage and row strides from the destination buffer, the source
 * buffer and the mask, moves negative source offsets onto the destination offsets, then walks each
 * box of the clip region. Each box is cut to the source rectangle as placed on the destination,
 * and the source, destination and mask indices advance together along each row. Per channel, a
 * zero mask channel adds source and destination with a cap of 255, while a nonzero one keeps only
 * the destination, scaled by the inverse of that mask channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeDisjointXor implements IComposer
{
    /**
     * Mask pixels are packed ints with red, green and blue in bits 16-23, 8-15 and 0-7; the mask's
     * top-left pixel lines up with the adjusted destination offset.
     */
    private final BufferedImage maskImage;


    public ComposeDisjointXor( BufferedImage maskImage_ )
    {
        this.maskImage = maskImage_;
    }


    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip region given, the whole destination drawable extent is composited.
        if( dstClipOnSurface==null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        // A negative source offset moves the destination offset the same distance the other way,
        // so no source column left of zero is read, e.g. srcX=-3, dstX=10 becomes srcX=0, dstX=13,
        // which also shifts the mask origin.
        if( srcX<0 )
        {
            dstX -= srcX;
            srcX = 0;
        }
        if( srcY<0 )
        {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation( srcPicture );
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX or toDestY turns a source coordinate into a destination one; with the
        // values above toDestX is 13, so destination column 13 reads source column 0.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // These clamps keep the box inside the source as placed on the destination; a box that
            // misses it ends with dx1>=dx2 or dy1>=dy2, and the loops write nothing.
            if( dx1<srcX+toDestX ) dx1 = srcX+toDestX;
            if( dy1<srcY+toDestY ) dy1 = srcY+toDestY;
            if( dx2>srcX2+toDestX ) dx2 = srcX2+toDestX;
            if( dy2>srcY2+toDestY ) dy2 = srcY2+toDestY;

            for( int y=dy1; y<dy2; y++ )
            {
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                // The mask row length is taken as the image width, and mask pixel (0,0)
                // corresponds to destination pixel (dstX,dstY).
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for( int x=dx1; x<dx2; x++ )
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    //destination is opaque, so (1 - dst alpha) / mask is zero unless the mask channel is zero
                    int faDivR = ( mv>>>16 ) & 255;
                    int faDivG = ( mv>>>8 ) & 255;
                    int faDivB = mv & 255;
                    // Zero divided by a mask value from 1 to 255 is 0, while a zero mask gives
                    // MAX_VALUE, which the caps below cut to 255, so each fa is either 0 or 255.
                    int faR = faDivR==0 ? Integer.MAX_VALUE : 0/faDivR;
                    int faG = faDivG==0 ? Integer.MAX_VALUE : 0/faDivG;
                    int faB = faDivB==0 ? Integer.MAX_VALUE : 0/faDivB;
                    if( faR>255 ) faR = 255;
                    if( faG>255 ) faG = 255;
                    if( faB>255 ) faB = 255;

                    int fbDiv = 255;
                    // Multiplying by 255 and dividing by 255 leaves 255 minus the mask channel,
                    // e.g. mask 128 gives 127.
                    int fbR = 255*( 255 - (mv>>>16 & 255) ) / 255;
                    int fbG = 255*( 255 - (mv>>> 8 & 255) ) / 255;
                    int fbB = 255*( 255 - (mv       & 255) ) / 255;
                    if( fbR>255 ) fbR = 255;
                    if( fbG>255 ) fbG = 255;
                    if( fbB>255 ) fbB = 255;

                    // Rounded weighted sum with a cap: mask 0, src 200, dst 100 gives
                    // (255*200+255*100+127)/255 = 300, capped to 255; mask 128 gives
                    // (0+127*100+127)/255 = 50.
                    int dr = ( faR*(sv>>>16 & 255) + fbR*(dv>>>16 & 255) + 127 ) / 255;
                    if( dr>255 ) dr = 255;
                    int dg = ( faG*(sv>>> 8 & 255) + fbG*(dv>>> 8 & 255) + 127 ) / 255;
                    if( dg>255 ) dg = 255;
                    int db = ( faB*(sv & 255) + fbB*(dv & 255) + 127 ) / 255;
                    if( db>255 ) db = 255;

                    // The written pixel keeps its alpha byte zero.
                    dstRawStorage[dstix] = ( dr<<16 | dg<<8 | db );

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
