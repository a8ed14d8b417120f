/*
 * Writes each source channel scaled by the matching channel of a per-pixel mask into a destination
 * that keeps blue, green and red in bits 16-23, 8-15 and 0-7. The walk covers every box of the
 * destination clip, cut down to the area the offset source covers. The source holds red in bits
 * 16-23 and blue in bits 0-7, so red and blue swap places on the way. The destination is written
 * but never read, and its top byte becomes 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeDisjointIn implements IComposer {

    /**
     * Component-alpha mask, one int per pixel, whose origin lines up with the destination offset
     * passed to compose.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both surface buffers must store one int per pixel, or the casts fail; the strides count
        // ints per row.
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // The mask raster must be backed by ints with rows exactly the image width apart, because
        // that width is used as the stride.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole destination drawable is composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int ofsx;
        int ofsy;
        // A negative source offset is moved onto the destination. For example, srcX -3 and dstX 10
        // become srcX 0 and dstX 13. toDestX stays 13, and the first three destination columns are
        // skipped.
        if (srcX < 0) {ofsx = -srcX; srcX = 0; dstX = dstX + ofsx;}
        if (srcY < 0) {ofsy = -srcY; srcY = 0; dstY = dstY + ofsy;}
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom source edges in surface coordinates, translation included. With width
        // 50, translation 0 and toDestX 13, boxes stop at destination column 63.
        int MX = srcPicture.getDrawable().getWidth() +translation.x;
        int MY = srcPicture.getDrawable().getHeight()+translation.y;
        // top-left coordinates in source surface of the destination surface top-left coordinates
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for( Box box : dstClipOnSurface ){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each box is cut to the source area. A box left empty (dx1 >= dx2) makes the loops
            // below run zero times.
            if(dx1<srcX+toDestX)dx1 = srcX+toDestX;
            if(dy1<srcY+toDestY)dy1 = srcY+toDestY;
            if(dx2>MX+toDestX)dx2 = MX+toDestX;
            if(dy2>MY+toDestY)dy2 = MY+toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = (y)*dstStride + (dx1);
                // The mask is indexed from the adjusted destination offset, so mask column 0 meets
                // destination column dstX.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x<dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int mv = maskRawStorage[maskix];

                    // the destination has no alpha, so the (1 - dest alpha) numerator is 0
                    int faDiv;
                    faDiv = ((mv>>>16)&0xff); int faR = faDiv==0?(Integer.MAX_VALUE):((0)/faDiv);
                    faDiv = ((mv>> 8)&0xff); int faG = faDiv==0?(Integer.MAX_VALUE):((0)/faDiv);
                    faDiv = ((mv    )&0xff); int faB = faDiv==0?(Integer.MAX_VALUE):((0)/faDiv);

                    // A zero mask channel gives factor 0, and any other value gives 255. Red 200
                    // under mask red 255 therefore stays 200.
                    faR=(faR>255)?0:(255-faR);
                    faG=(faG>255)?0:(255-faG);
                    faB=(faB>255)?0:(255-faB);

                    // This is a rounded multiply of the masked source by factor/255. Masked red 200
                    // with factor 255 gives (51000+127)/255 = 200.
                    int dr=((((((sv>>>16)&0xff) * ((mv >>> 16) & 0xff) + 127) / 255)*faR+(255>>1))/255);
                    int dg=((((((sv>> 8)&0xff) * ((mv >>> 8) & 0xff) + 127) / 255)*faG+(255>>1))/255);
                    int db=((((((sv    )&0xff) * (mv & 0xff) + 127) / 255)*faB+(255>>1))/255);
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
