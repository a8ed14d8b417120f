/*
 * Multiplies each existing destination pixel by 255 minus the mask channel, per channel. The area
 * covered is the source rectangle mapped onto the destination and clipped by each box. The source
 * picture is consulted only for bounds and surface translation. Clip defaulting, origin adjustment
 * and box clamping match the other composers in this package. Results are written back into the
 * destination buffer in place.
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

public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Only the destination buffer is needed, because source pixels take no part in the result.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be DataBufferInt-backed, with rows exactly its width apart.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets move the destination origin, which also moves where mask pixel
        // (0,0) lands.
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

            // Clamping to the mapped source rectangle keeps mask columns and rows at zero or
            // above. A box left empty is skipped.
            if(dx1<srcX + toDestX) dx1 = srcX+toDestX;
            if(dy1<srcY + toDestY) dy1 = srcY+toDestY;
            if(dx2>srcX2 + toDestX) dx2 = srcX2+toDestX;
            if(dy2>srcY2 + toDestY) dy2 = srcY2+toDestY;

            for(int y=dy1; y<dy2; y++)
            {
                int dstix = (y*dstStride  + dx1);
                int maskix = ((y-dstY)*maskStride  + (dx1-dstX));

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // With fbDiv fixed at 255 the factor equals the mask channel m.
                    int fbDiv = 0xFF;
                    int fbR = ((mv>>>16)&0xFF)*fbDiv/0xFF;
                    int fbG = ((mv>>>8)&0xFF)*fbDiv/0xFF;
                    int fbB = (mv&0xFF)*fbDiv/0xFF;

                    // For byte inputs the over-255 branch is not reached, so the factor becomes
                    // 255-m; m=51 gives 204.
                    fbR = (fbR>0xFF)?(0):(0xFF-fbR);
                    fbG = (fbG>0xFF)?(0):(0xFF-fbG);
                    fbB = (fbB>0xFF)?(0):(0xFF-fbB);

                    // Example: destination red 200 with factor 204 gives (40800+127)/255 = 160,
                    // rounded to nearest.
                    int dr = (((dv>>>16)&0xFF)*fbR + 0x00007F)/0x0000FF;
                    int dg = (((dv>>>8)&0xFF)*fbG + 0x00007F)/0x0000FF;
                    int db = ((dv&0xFF)*fbB + 0x00007F)/0x0000FF;

                    // Channels stay in their own positions, with the top byte set to zero.
                    dstRawStorage[dstix] = ((dr<<16) | (dg<<8) | (db));

                    dstix++;
                    maskix++;
                }
            }

        }
    }
}
