/*
 * Blends a source through a per-pixel component mask onto a destination that keeps red in the low
 * byte and blue in bits 16-23. Each destination channel is read, kept in part by a factor built
 * from source alpha and that mask channel, and then the masked source channel is added. The source
 * has red and blue the other way round. The area is each clip box, or the destination extents when
 * the clip is null, cut to the offset source. Source, mask and destination indexes start per row
 * and step together one int per pixel.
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

/**
 * Disjoint Over with a per-channel mask. The source channel weighted by the mask is added to
 * the destination channel scaled by 255 minus the source alpha times the mask channel, and the
 * result is clamped at 255.
 */
public class ComposeDisjointOver implements IComposer {

    /**
     * Component-alpha mask whose pixel (0,0) lines up with the destination offset.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // The mask stride is taken from the image width, so mask rows must be packed with no
        // padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int ofsx;
        int ofsy;
        // A negative source offset moves the destination start instead. For example, srcX -4 and
        // dstX 0 give dstX 4, so mask column 0 lines up with destination column 4.
        if (srcX < 0) {ofsx = -srcX; srcX = 0; dstX = dstX + ofsx;}
        if (srcY < 0) {ofsy = -srcY; srcY = 0; dstY = dstY + ofsy;}
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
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
            // These clamps keep each box inside the offset source. Because the right and bottom
            // edges include the surface translation, width 40 with translation 8 and toDestX 0
            // stops at column 48.
            if(dx1<srcX+toDestX)dx1 = srcX+toDestX;
            if(dy1<srcY+toDestY)dy1 = srcY+toDestY;
            if(dx2>MX+toDestX)dx2 = MX+toDestX;
            if(dy2>MY+toDestY)dy2 = MY+toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = (y)*dstStride + (dx1);
                // The mask is indexed from the adjusted destination offset, not from the source.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x<dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    // The divisor stays at 255, so each factor is 255 minus the rounded product of
                    // source alpha and mask channel.
                    int fbDiv;

                    fbDiv = 255;
                    // With fbDiv at 255 each factor is exactly 255 minus the mask channel times the
                    // source alpha, so the
                    // clamps below have no effect.
                    int fbR = ((fbDiv*(255-(((sv >>> 24) * ((mv>>>16)&0xff) + 127) / 255))+(fbDiv>>1))/fbDiv);
                    fbDiv = 255;
                    int fbG = ((fbDiv*(255-(((sv >>> 24) * ((mv>> 8)&0xff) + 127) / 255))+(fbDiv>>1))/fbDiv);
                    fbDiv = 255;
                    int fbB = ((fbDiv*(255-(((sv >>> 24) * ((mv    )&0xff) + 127) / 255))+(fbDiv>>1))/fbDiv);
                    if(fbR>255)fbR=255;
                    if(fbG>255)fbG=255;
                    if(fbB>255)fbB=255;

                    // The clamp keeps the sum within a byte. Opaque source red 200, destination red
                    // 100 and mask 0 (fb 255) give (0+25500+127)/255 = 100.
                    int dr=((((((mv >>> 16) & 0xff)*((sv>>>16)&0xff)+((dv)&0xff)*fbR+(255>>1)))/255));
                    // The sum can pass 255 when a source channel exceeds its alpha. Source red 255
                    // with alpha 0 and mask 255 gives fb 255, and destination red 255 then makes
                    // (65025+65025+127)/255 = 510, which clamps to 255.
                    if(dr>255)dr=255;
                    int dg=((((((mv >>> 8) & 0xff)*((sv>>> 8)&0xff)+((dv>> 8)&0xff)*fbG+(255>>1)))/255));
                    if(dg>255)dg=255;
                    int db=(((((mv & 0xff)*((sv)&0xff)+((dv>>16)&0xff)*fbB+(255>>1)))/255));
                    if(db>255)db=255;
                    // Writes blue into bits 16-23, green into 8-15 and red into 0-7, and leaves
                    // the top byte 0.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
