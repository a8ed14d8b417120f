/*
 * Composites a source picture over an opaque 24-bit destination surface through a per-channel
 * mask, writing results back into the destination's int array in place. compose gathers raw
 * storage and strides for destination, source and mask, and moves negative source offsets onto the
 * destination offsets. It then cuts each clip box to the source as placed on the destination.
 * Source, destination and mask indices advance together along each row, and each channel is the
 * full source channel plus the destination channel weighted by the inverse mask, capped at 255.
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

/**
 OVER:
 Porter and Duff 'A over B' with a component alpha mask: the source
 channel is added to the destination channel scaled by the inverse of
 the matching mask channel.

 <pre>
 AOB.r = A.r + B.r * (1 - M.r)
 AOB.g = A.g + B.g * (1 - M.g)
 AOB.b = A.b + B.b * (1 - M.b)
 </pre>
 */
public class ComposeOver implements IComposer
{
    /**
     * Mask read as packed int pixels with channels in bits 16-23, 8-15 and 0-7; its row length is
     * taken as the image width.
     */
    private final BufferedImage maskImage;

    
    public ComposeOver( BufferedImage maskImage_ )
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


        // A null clip means the whole destination drawable extent is composited.
        if( dstClipOnSurface==null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        // Negative source offsets move the destination offsets the other way, e.g. srcX=-3,
        // dstX=10 becomes srcX=0, dstX=13.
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
        // With those values toDestX is 13, so destination column 13 reads source column 0.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamps keep the box within the placed source; a box with no overlap leaves dx1>=dx2
            // or dy1>=dy2 and writes nothing.
            if( dx1<srcX+toDestX ) dx1 = srcX+toDestX;
            if( dy1<srcY+toDestY ) dy1 = srcY+toDestY;
            if( dx2>srcX2+toDestX ) dx2 = srcX2+toDestX;
            if( dy2>srcY2+toDestY ) dy2 = srcY2+toDestY;

            for( int y=dy1; y<dy2; y++ )
            {
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                // Mask pixel (0,0) lines up with destination pixel (dstX,dstY).
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for( int x=dx1; x<dx2; x++ )
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // fb is the inverse mask channel that weights the destination.
                    int fbR = 255 - ( mv>>>16 & 255 );
                    int fbG = 255 - ( mv>>> 8 & 255 );
                    int fbB = 255 - ( mv & 255 );

                    // The source alpha in bits 24-31 is not read. For src 200 and dst 100: mask 0
                    // gives (51000+25500+127)/255 = 300, capped to 255, and mask 255 gives
                    // (51000+0+127)/255 = 200.
                    int dr = ( 255*((sv>>>16) & 255) + fbR*((dv>>>16) & 255) + 127 ) / 255;
                    if( dr>255 ) dr = 255;
                    int dg = ( 255*((sv>>>8) & 255) + fbG*((dv>>>8) & 255) + 127 ) / 255;
                    if( dg>255 ) dg = 255;
                    int db = ( 255*(sv & 255) + fbB*(dv & 255) + 127 ) / 255;
                    if( db>255 ) db = 255;
                    // The written pixel has a zero alpha byte.
                    dstRawStorage[dstix] = ( dr<<16 | dg<<8 | db );

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
