/*
 * Writes a mask-driven "out" blend of the source onto an r8g8b8 destination surface. Source red is
 * read from the low byte and blue from bits 16-23. It walks each clip box after cutting it to the
 * source rectangle mapped onto the destination. Source, destination and mask indices step together
 * along each row. Each channel's factor comes from 65025 divided by the mask channel, as traced
 * below. The result replaces the destination pixel without reading it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOut implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        // The source buffer is read per pixel, so both pictures must be backed by int[] storage
        // with their own strides.
        IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The mask must be DataBufferInt-backed, and its width doubles as its row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the entire destination drawable.
        if(dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source coordinates are absorbed into the destination origin so that source,
        // destination and mask stay aligned.
        if(srcX<0)
        {
            dstX-=srcX;
            srcX=0;
        }
        if(srcY<0)
        {
            dstY-=srcY;
            srcY=0;
        }

        Point translation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2=srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2=srcPicture.getDrawable().getHeight()+translation.y;

        int toDestX = (dstX-srcX);
        int toDestY = (dstY-srcY);

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The lower clamp equals (dstX, dstY), so mask indices start at zero or above. An
            // emptied box skips the loops.
            if(dx1<srcX + toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY + toDestY) dy1 = srcY+toDestY;
            if(dx2>srcX2 + toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2 + toDestY) dy2 = srcY2+toDestY;

            for(int y=dy1; y<dy2; y++)
            {
                // Row-start indices; the source row is y minus the vertical offset.
                int srcix = ((y-toDestY)*srcStride  + (dx1-toDestX));
                int dstix = (y*dstStride  + dx1);
                int maskix = ((y-dstY)*maskStride  + (dx1-dstX));

                for(int x=dx1; x<dx2; x++)
                {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = ((mv>>>16)&0xFF);
                    int faDivG = ((mv>>>8)&0xFF);
                    int faDivB = (mv&0xFF);

                    // A zero mask channel takes MAX_VALUE so that it falls into the over-255
                    // branch below instead of dividing by zero.
                    int faR = ((faDivR==0)?(Integer.MAX_VALUE):(0x00FF*0x00FF/faDivR));
                    int faG = ((faDivG==0)?(Integer.MAX_VALUE):(0x00FF*0x00FF/faDivG));
                    int faB = ((faDivB==0)?(Integer.MAX_VALUE):(0x00FF*0x00FF/faDivB));

                    // The factor becomes 0 when the quotient exceeds 255, otherwise 255 minus the
                    // quotient. Example: m=255 gives 65025/255=255, so the factor is 0, and m=0
                    // gives 0 as well.
                    faR = (faR>0xFF)?(0):(0xFF-faR);
                    faG = (faG>0xFF)?(0):(0xFF-faG);
                    faB = (faB>0xFF)?(0):(0xFF-faB);

                    // The channel swap matches the other composers here: source low byte to
                    // destination bits 16-23. The +127 rounds to nearest.
                    int dr = ((sv&0x0000FF)*faR + 0x00007F)/0x0000FF;
                    int dg = (((sv>>>8)&0xFF)*faG + 0x00007F)/0x0000FF;
                    int db = (((sv>>>16)&0xFF)*faB + 0x00007F)/0x0000FF;

                    // The top byte is stored as zero.
                    dstRawStorage[dstix] = ((dr<<16) | (dg<<8) | (db));

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }

        }
    }
}
