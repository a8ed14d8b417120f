/*
 * Rescales the existing destination pixels in place by a per-pixel mask image, inside the
 * destination clip or the whole drawable when no clip is given. The source picture supplies only
 * its position and extent, which bound the area written; its pixels are never fetched. Each clip
 * box is trimmed to the source rectangle moved into destination space, then walked row by row with
 * a destination index and a mask index advancing together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointInReverse implements IComposer
{
    /**
     * Addressed with its width as the row stride, so compose expects one int per pixel and no row
     * padding.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
        final int[] dstRawStorage=(int[])surfaceBuffer.getRawStorage();
        final int specifiedDstRawStandardStride=surfaceBuffer.getStorageStride();
        // getData returns a Raster copy, and the cast throws ClassCastException unless it is
        // backed by an int buffer.
        final int [] maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int specifiedMaskRawStandardStride=maskImage.getWidth();

        int dstXOrigin=dstX;
        int dstYOrigin=dstY;
        if (dstClipOnSurface==null)
        {
            dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin becomes 0, and the destination origin, which also anchors the
        // mask, shifts by the same amount: srcY=-2 with dstY=5 gives dstYOrigin=7.
        if (srcX<0)
        {
            dstXOrigin-=srcX;
            srcX=0;
        }
        if (srcY<0)
        {
            dstYOrigin-=srcY;
            srcY=0;
        }

        // The source size plus its surface translation gives the far edges that bound the trimmed
        // boxes.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2=(srcPicture.getDrawable().getWidth()+translation.x);
        int srcY2=(srcPicture.getDrawable().getHeight()+translation.y);
        int toDestX=dstXOrigin-srcX;
        int toDestY=dstYOrigin-srcY;

        // now we can paint in the dest clip box in the surface coordinate space
        for (final Box box : dstClipOnSurface)
        {
            int dx1=box.getX1(); // dstX
            int dy1=box.getY1(); // dstY
            int dx2=box.getX2(); // dstX+width
            int dy2=box.getY2(); // dstY+height

            // A box outside the source's mapped rectangle ends with dx1>=dx2 or dy1>=dy2, so
            // nothing is written for it.
            if (dx1<(srcX+toDestX)) dx1=srcX+toDestX;
            if (dy1<(srcY+toDestY)) dy1=srcY+toDestY;
            if (dx2>(srcX2+toDestX)) dx2=srcX2+toDestX;
            if (dy2>(srcY2+toDestY)) dy2=srcY2+toDestY;

            for (int y=dy1;y<dy2;y++) //for y = dstY;y<totalHeight
            {
                int dstix=y*specifiedDstRawStandardStride+dx1;
                int maskix=(y-dstYOrigin)*specifiedMaskRawStandardStride+(dx1-dstXOrigin);
                for (int x=dx1;x<dx2;x++) //for x = dstX;x<totalWidth
                {
                    final int dv=dstRawStorage[dstix];
                    final int mv=maskRawStorage[maskix];

                    // m(R)|m(G)|m(B)
                    final int fbDiv=255;
                    // 255*(255-m)/255 is exactly 255-m, so the cap test below never fires and the
                    // flip turns each factor back into the mask byte: m=128 gives 127, then 128.
                    int fbR=(255*(255-((mv>>>16)&0xff)))/fbDiv;
                    int fbG=(255*(255-((mv>>>8)&0xff)))/fbDiv;
                    int fbB=(255*(255-((mv)&0xff)))/fbDiv;
                    fbR=(fbR>255)?(0):(255-fbR);
                    fbG=(fbG>255)?(0):(255-fbG);
                    fbB=(fbB>255)?(0):(255-fbB);

                    // Rounds to nearest: d=200 with m=128 gives 25727/255 = 100. When m=255,
                    // (d*255+127)/255 is d itself, so that byte is left unchanged.
                    final int dr=((((dv)&0xff)*fbR+127)/255);
                    final int dg=((((dv>>>8)&0xff)*fbG+127)/255);
                    final int db=((((dv>>>16)&0xff)*fbB+127)/255);

                    // The top byte of every written pixel is 0.
                    final int po=(db<<16)|(dg<<8)|(dr);

                    dstRawStorage[dstix]=po;

                    dstix++;
                    maskix++;
                } // for x in [box.getX1()...(dstX+width-1)]
            } // for y in [box.getY1()...(dstY+height-1)]

        } // for box in dstClipRegion
    }

}
