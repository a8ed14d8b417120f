package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_b8g8r8;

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
 * Conjoint out-reverse composer for an 8-bit alpha destination. The source size and translation
 * bound the area, and each source bit gives the source alpha.
 */
public class ComposeConjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable iDrawableDst = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfBufferDst = iDrawableDst.getBuffer();
        byte[] dstARGB = (byte[]) surfBufferDst.getRawStorage();
        // The destination stride is in bytes, one byte per pixel.
        final int dstSIDuint = surfBufferDst.getStorageStride();
        int[] srcARGB = (int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage();
        // The source stride is counted in bits, with 32 one-bit pixels per int.
        final int srcSIDuint = srcPicture.getDrawable().getDDXDrawable().getBuffer().getStorageStride() << 5;

        int[] maskARGB = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskSID = maskImage.getWidth();
        
        // A null clip means the whole destination drawable is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        // Both origins move together, so deltaX keeps its value.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Intersect with real available data.

        Point srcTrans = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the exclusive right and bottom edges of the source on its surface.
        int srcUpX = srcPicture.getDrawable().getWidth() + srcTrans.x;
        int srcUpY = srcPicture.getDrawable().getHeight() + srcTrans.y;

        /**
         * The min/max area will be the intersection of origin region and destination clip region
         */
        final int deltaX = dstX - srcX;
        final int deltaY = dstY - srcY;

        for (Box box : dstClipOnSurface) {

            int x1 = box.getX1(), y1 = box.getY1(), x2 = box.getX2(), y2 = box.getY2();

            // The box is clipped to the source footprint in destination coordinates; an emptied
            // box skips both loops.
            if (x1 < srcX + deltaX) {
                x1 = srcX + deltaX;
            }
            if (y1 < srcY + deltaY) {
                y1 = srcY + deltaY;
            }
            if (x2 > srcUpX + deltaX) {
                x2 = srcUpX + deltaX;
            }
            if (y2 > srcUpY + deltaY) {
                y2 = srcUpY + deltaY;
            }

            for (int iy = y1; iy < y2; iy++) {
                int sourceIdx = ((iy - deltaY) * srcSIDuint) + (x1 - deltaX);
                int destIdx = (iy * dstSIDuint) + x1;
                int maskIdx = ((iy - dstY) * maskSID) + (x1 - dstX);
                for (int ix = x1; ix < x2; ix++) {

                    int sv = srcARGB[ sourceIdx >> 5 ] >>> (31-(sourceIdx & 31)) & 1;
                    int dv  = dstARGB[ destIdx ];
                    int ma = maskARGB[ maskIdx ];



                    // Under a set bit fbA ends at 0 for every alpha: zero gives MAX_VALUE, 1 to 254 give more than
                    // 255, and 255 gives 255, which inverts to 0. A clear bit gives 0, which inverts to 255.
                    int fbDiv = 0xFF & dv;
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE  : (255 * sv * 255) / fbDiv;
                    //  this is inverted: if bigger than 1 is inhibited, and we invert the value
                    fbA = (fbA > 255) ? 0 : (255 - fbA);

                    // With fbA at 0 this is 127 / 255 = 0, so every pixel under a set bit is set to 0.
                    int da = ((dv & 0xFF ) * fbA + 0x7F) / 255 ;
                    dstARGB[destIdx] =  (byte) ((da > 255 ) ? 255 : da );

                    sourceIdx++;
                    maskIdx++;
                    destIdx++;
                }
            }
        }


    }

}
