/*
 * Runs a per-channel mask-weighted "in" blend of a source picture onto a destination surface. The
 * source stores red in its low byte and the destination stores red in bits 16-23. The destination
 * rectangle is the source rectangle shifted by (dstX-srcX, dstY-srcY). Each clip box is cut to
 * that rectangle and walked row by row, and source, destination and mask indices all advance
 * together. Each written pixel gets source channel times mask channel over 255. The old
 * destination value is not read.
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

public class ComposeConjointIn implements IComposer
{
    /**
     * Mask pixels packed one int per pixel; its top-left pixel lines up with destination point
     * (dstX, dstY), not with the source origin.
     */
    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surfaces are indexed as y*stride + x in a flat int array, so a buffer backed by
        // anything but int[] fails this cast.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The cast needs a DataBufferInt-backed image, and using the width as stride assumes mask
        // rows are packed with no padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole destination drawable's extents act as one clip box.
        if(dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount, so the pair
        // stays aligned: srcX=-3, dstX=10 becomes srcX=0, dstX=13.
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

        // The right and bottom source limits add the surface translation returned for the source
        // picture to its width and height.
        Point translation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2=srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2=srcPicture.getDrawable().getHeight()+translation.y;

        // Adding toDestX/toDestY to a source coordinate gives the destination coordinate that
        // receives it.
        int toDestX = (dstX-srcX);
        int toDestY = (dstY-srcY);

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // These clamps cut the box to the source rectangle mapped into the destination. Since
            // srcX+toDestX equals dstX, the mask column dx1-dstX is never negative. When a clamp
            // leaves dx2<=dx1 or dy2<=dy1, the loops below run zero times.
            if(dx1<srcX + toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY + toDestY) dy1 = srcY+toDestY;
            if(dx2>srcX2 + toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2 + toDestY) dy2 = srcY2+toDestY;

            for(int y=dy1; y<dy2; y++)
            {
                // Start-of-span offsets for this row; all three indices then step by one per
                // pixel.
                int srcix = ((y-toDestY)*srcStride  + (dx1-toDestX));
                int dstix = (y*dstStride  + dx1);
                int maskix = ((y-dstY)*maskStride  + (dx1-dstX));

                for(int x=dx1; x<dx2; x++)
                {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    // Mask bits 16-23, 8-15 and 0-7 give a separate factor for each output
                    // channel.
                    int faDivR = ((mv>>>16)&0xFF);
                    int faDivG = ((mv>>>8)&0xFF);
                    int faDivB = (mv&0xFF);

                    // Tracing: m=0 gives MAX_VALUE, m=128 gives 65025/128=508 and m=255 gives 255.
                    // After the clamp below, each factor is 255 whatever m is.
                    int faR = ((faDivR==0)?(Integer.MAX_VALUE):(0x00FF*0x00FF/faDivR));
                    int faG = ((faDivG==0)?(Integer.MAX_VALUE):(0x00FF*0x00FF/faDivG));
                    int faB = ((faDivB==0)?(Integer.MAX_VALUE):(0x00FF*0x00FF/faDivB));

                    if(faR>0xFF) faR=0xFF;
                    if(faG>0xFF) faG=0xFF;
                    if(faB>0xFF) faB=0xFF;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // Source red is the low byte and goes to bits 16-23; with the factor equal to
                    // the mask channel m, (s*m+127)/255 is s scaled by the mask.
                    int dr = ((sv&0x0000FF)*faR + 0x00007F)/0x0000FF;
                    // Green sits in bits 8-15 in both formats. Source blue comes from bits 16-23
                    // and lands in the destination's low byte.
                    int dg = (((sv>>>8)&0xFF)*faG + 0x00007F)/0x0000FF;
                    int db = (((sv>>>16)&0xFF)*faB + 0x00007F)/0x0000FF;

                    // The top byte is written as zero.
                    dstRawStorage[dstix] = ((dr<<16) | (dg<<8) | (db));

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }

        }
    }

}
