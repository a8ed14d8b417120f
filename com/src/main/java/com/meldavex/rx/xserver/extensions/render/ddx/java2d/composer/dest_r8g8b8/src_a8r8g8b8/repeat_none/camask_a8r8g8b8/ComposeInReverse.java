/*
 * Scales each channel of an opaque 24-bit destination surface by the matching mask channel, in
 * place in the destination's int array. compose never reads source pixels, but it uses the source
 * offsets and the source picture's size and translation to bound the area. As a result, only
 * destination pixels that lie under the placed source and inside the clip region change. Each clip
 * box is cut to that area, then the destination and mask indices step together along each row.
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
 IN_REVERSE:
 Porter/Duff 'B in A' with a component alpha mask: each destination
 channel is scaled by the matching mask channel.

 <pre>
 IR.r = B.r * M.r
 IR.g = B.g * M.g
 IR.b = B.b * M.b
 </pre>
 */
public class ComposeInReverse implements IComposer
{
    /**
     * Mask whose channels (0-255 in bits 16-23, 8-15 and 0-7) scale the destination; its row
     * length is taken as its width.
     */
    private final BufferedImage maskImage;

    
    public ComposeInReverse( BufferedImage maskImage_ )
    {
        this.maskImage = maskImage_;
    }


    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip means the whole destination drawable extent is composited.
        if( dstClipOnSurface==null )
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        // Negative source offsets move the destination offset, and so the mask origin, the other
        // way, e.g. srcY=-2, dstY=5 becomes srcY=0, dstY=7.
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
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        for( Box box : dstClipOnSurface )
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // When the box and the placed source do not overlap, dx1>=dx2 or dy1>=dy2 results and
            // the box is skipped.
            if( dx1<srcX+toDestX ) dx1 = srcX+toDestX;
            if( dy1<srcY+toDestY ) dy1 = srcY+toDestY;
            if( dx2>srcX2+toDestX ) dx2 = srcX2+toDestX;
            if( dy2>srcY2+toDestY ) dy2 = srcY2+toDestY;

            for( int y=dy1; y<dy2; y++ )
            {
                int dstix = y*dstStride + dx1;
                // Mask pixel (0,0) corresponds to destination pixel (dstX,dstY).
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for( int x=dx1; x<dx2; x++ )
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int fbR = ( mv>>>16 & 255 );
                    int fbG = ( mv>>> 8 & 255 );
                    int fbB = ( mv & 255 );

                    // Adding 127 rounds the division by 255 to the nearest value: mask 128 and dst
                    // 200 give (25600+127)/255 = 100. The largest sum, 255*255+127, still divides
                    // to 255, so no cap is needed.
                    int dr = ( fbR*(dv>>>16 & 255) + 127 ) / 255;
                    int dg = ( fbG*(dv>>> 8 & 255) + 127 ) / 255;
                    int db = ( fbB*(dv & 255) + 127 ) / 255;

                    dstRawStorage[dstix] = ( dr<<16 | dg<<8 | db );

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
