/*
 * Composes one picture onto another through a per-pixel mask image, writing straight into the
 * destination surface's int array. The constructor keeps the mask; compose fetches the raw source,
 * destination and mask arrays and fixes the origins. It then trims each box of the destination
 * clip, or of the whole drawable when no clip is given, to where the source lands. Each box is
 * walked row by row, with one index per array advancing together so the three pixels stay aligned.
 * Destination pixels are overwritten without being read.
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

/**
 * Disjoint In with a per-channel mask and no repeat. Each written channel is the source channel
 * scaled by the matching mask channel.
 */
public class ComposeDisjointIn implements IComposer
{
    /**
     * Rows of this image are addressed with its width as the stride, so compose expects one int
     * per pixel and no padding between rows.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner=dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner=srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer=surfaceOwner.getBuffer();
        final int[] dstRawStorage=(int[])surfaceBuffer.getRawStorage();
        final int specifiedDstRawStandardStride=surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer=srcOwner.getBuffer();
        final int[] srcRawStorage=(int[])srcBuffer.getRawStorage();
        final int specifiedSrcRawStandardStride=srcBuffer.getStorageStride();
        // BufferedImage.getData returns a Raster copy, and the cast throws ClassCastException
        // unless that copy is backed by an int buffer.
        final int [] maskRawStorage=((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int specifiedMaskRawStandardStride=maskImage.getWidth();

        int dstXOrigin=dstX;
        int dstYOrigin=dstY;
        if (dstClipOnSurface==null)
        {
            dstClipOnSurface=RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination origin is moved by the same
        // amount: srcX=-3 with dstX=10 gives srcX=0 and dstXOrigin=13. The mask index is taken
        // from dstXOrigin, so the mask shifts with it.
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

        // srcX2 and srcY2 are the source's far edges, its size plus the surface translation;
        // adding toDestX or toDestY turns a source coordinate into a destination one.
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

            // Cuts the box to the source rectangle moved into destination space: with srcX=0,
            // toDestX=13 and srcX2=50, a box from 0 to 100 keeps columns 13 to 62. A box wholly
            // outside ends with dx1>=dx2, and the loops skip it.
            if (dx1<(srcX+toDestX)) dx1=srcX+toDestX;
            if (dy1<(srcY+toDestY)) dy1=srcY+toDestY;
            if (dx2>(srcX2+toDestX)) dx2=srcX2+toDestX;
            if (dy2>(srcY2+toDestY)) dy2=srcY2+toDestY;

            for (int y=dy1;y<dy2;y++) //for y = dstY;y<totalHeight
            {
                // The source index maps back through toDestX and toDestY, the mask index is
                // relative to the adjusted destination origin, and the destination index is
                // absolute on the surface.
                int srcix=(y-toDestY)*specifiedSrcRawStandardStride+(dx1-toDestX);
                int dstix=y*specifiedDstRawStandardStride+dx1;
                int maskix=(y-dstYOrigin)*specifiedMaskRawStandardStride+(dx1-dstXOrigin);
                for (int x=dx1;x<dx2;x++) //for x = dstX;x<totalWidth
                {
                    final int sv=srcRawStorage[srcix];
                    final int mv=maskRawStorage[maskix];

                    // m(R)|m(G)|m(B)
                    final int faDivR=(mv>>>16)&0xff;
                    final int faDivG=(mv>>>8)&0xff;
                    final int faDivB=(mv)&0xff;
                    // For a nonzero mask byte, 0/m is 0, which the next step turns into 255; a
                    // zero byte gives MAX_VALUE, which becomes 0. After the weighting below, each
                    // factor equals its mask byte: m=128 gives 255*128/255 = 128.
                    int faR=((faDivR==0)?(Integer.MAX_VALUE):(0/faDivR));
                    int faG=((faDivG==0)?(Integer.MAX_VALUE):(0/faDivG));
                    int faB=((faDivB==0)?(Integer.MAX_VALUE):(0/faDivB));
                    faR=(faR>255)?(0):(255-faR); //1-min(0/(m[i]),1)
                    faG=(faG>255)?(0):(255-faG);
                    faB=(faB>255)?(0):(255-faB);
                    // The source term is then weighted by the mask channel.
                    faR=faR*faDivR/255;
                    faG=faG*faDivG/255;
                    faB=faB*faDivB/255;

                    // Adding 127 before dividing by 255 rounds to nearest: s=200 with factor 128
                    // gives 25727/255 = 100.
                    final int dr=((((sv)&0xff)*faR+127)/255);
                    final int dg=((((sv>>>8)&0xff)*faG+127)/255);
                    final int db=((((sv>>>16)&0xff)*faB+127)/255);

                    // The bytes return to the positions they were read from, and the top byte of
                    // the written pixel is always 0.
                    final int po=(db<<16)|(dg<<8)|(dr);

                    dstRawStorage[dstix]=po;

                    srcix++;
                    dstix++;
                    maskix++;
                } // for x in [box.getX1()...(dstX+width-1)]
            } // for y in [box.getY1()...(dstY+height-1)]

        } // for box in dstClipRegion
    }

}
