/*
 * Each clip box is first cut to the source rectangle shifted by (dstX-srcX, dstY-srcY). Every
 * pixel in it is then a weighted sum. The mask channel m weights the source channel, and 255-m
 * weights the old destination channel, followed by rounding division by 255. The destination is
 * read before it is overwritten, so the order within each pixel matters. Source, destination and
 * mask indices advance in lockstep along each row.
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

/**
 * Adds the source, weighted by the mask, to the destination scaled by 255 minus the mask, per
 * channel, onto an r8g8b8 surface.
 */
public class ComposeConjointOver implements IComposer
{
    /**
     * Mask whose pixel (0,0) aligns with the adjusted (dstX, dstY); each of its three low bytes
     * weights one channel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Needs DataBufferInt backing, and the width serves as the row stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // No clip means the full destination drawable extents.
        if(dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is folded into the destination origin to keep all three images
        // aligned.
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

        // Source limits are its size plus the surface translation returned for the picture.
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

            // After clamping, dx1-dstX and dy1-dstY are never negative. An empty result skips the
            // box.
            if(dx1<srcX + toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY + toDestY) dy1 = srcY+toDestY;
            if(dx2>srcX2 + toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2 + toDestY) dy2 = srcY2+toDestY;

            for(int y=dy1; y<dy2; y++)
            {
                // Three row-start indices that then each step by one pixel.
                int srcix = ((y-toDestY)*srcStride  + (dx1-toDestX));
                int dstix = (y*dstStride  + dx1);
                int maskix = ((y-dstY)*maskStride  + (dx1-dstX));

                for(int x=dx1; x<dx2; x++)
                {
                    int sv = srcRawStorage[srcix];
                    // The old destination pixel must be read before the store below, because it
                    // supplies the 255-m term.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The factor is m*255/255 = m, and the next step turns it into 255-m. For
                    // m=128 that gives 127.
                    int fbDiv = 0xFF;
                    int fbR = ((mv>>>16)&0xFF)*fbDiv/0xFF;
                    int fbG = ((mv>>>8)&0xFF)*fbDiv/0xFF;
                    int fbB = (mv&0xFF)*fbDiv/0xFF;

                    fbR = (fbR>0xFF)?(0):(0xFF-fbR);
                    fbG = (fbG>0xFF)?(0):(0xFF-fbG);
                    fbB = (fbB>0xFF)?(0):(0xFF-fbB);


                    // Source red is the low byte, dest red bits 16-23. Example s=100, d=200, mask
                    // 128 (factor 127): (12800+25400+127)/255 = 150.
                    int dr = (((mv>>>16)&0xFF)*(sv&0x0000FF) + ((dv>>>16)&0x0000FF)*fbR + 0x00007F)/0x0000FF;
                    // The two weights add up to 255, so the clamp only guards the sum.
                    if(dr>255) dr = 255;
                    // Green uses bits 8-15 in both images.
                    int dg = (((mv>>>8)&0xFF)*((sv>>>8)&0x0000FF) + ((dv>>>8)&0x0000FF)*fbG + 0x00007F)/0x0000FF;
                    if(dg>255) dg = 255;
                    // Source blue from bits 16-23 goes to the destination's low byte.
                    int db = ((mv&0xFF)*((sv>>>16)&0x0000FF) + (dv&0x0000FF)*fbB + 0x00007F)/0x0000FF;
                    if(db>255) db = 255;

                    // The top byte of the result is zero.
                    dstRawStorage[dstix] = ((dr<<16) | (dg<<8) | (db));

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }

        }
    }
}
