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
 * Disjoint In Reverse with a per-channel mask: each destination channel is scaled by its mask
 * channel times the source alpha. The source picture bounds the area and only its alpha is read.
 */
public class ComposeDisjointInReverse implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // The mask stride is the image width, so the mask must hold one int per pixel with no row
        // padding.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The source alpha scales each mask channel in Fb (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int ofsx;
        int ofsy;
        // A negative source origin is moved to zero and the destination origin, which is also the
        // mask origin, is shifted with it.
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
            // Each box is clipped to the span the source covers; an empty result skips the box.
            if(dx1<srcX+toDestX)dx1 = srcX+toDestX;
            if(dy1<srcY+toDestY)dy1 = srcY+toDestY;
            if(dx2>MX+toDestX)dx2 = MX+toDestX;
            if(dy2>MY+toDestY)dy2 = MY+toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = (y)*dstStride + (dx1);
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x<dx2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] >>> 24;

                    int fbDiv;
                    fbDiv = 255;
                    // With fbDiv at 255 this reduces to exactly 255 minus the mask channel times
                    // the source alpha. Mask 0x40 under an opaque source gives 191.
                    int fbR = ((fbDiv*(255-((sa * ((mv>>>16)&0xff) + 127) / 255))+(fbDiv>>1))/fbDiv);
                    fbDiv = 255;
                    int fbG = ((fbDiv*(255-((sa * ((mv>> 8)&0xff) + 127) / 255))+(fbDiv>>1))/fbDiv);
                    fbDiv = 255;
                    int fbB = ((fbDiv*(255-((sa * ((mv    )&0xff) + 127) / 255))+(fbDiv>>1))/fbDiv);

                    // fb never exceeds 255 here, so this turns it back into the mask channel
                    // times the source alpha: 191 becomes 64.
                    fbR=(fbR>255)?0:(255-fbR);
                    fbG=(fbG>255)?0:(255-fbG);
                    fbB=(fbB>255)?0:(255-fbB);

                    // Red is read from the low byte. Red 200 with factor 64 gives (12800+127)/255
                    // = 50.
                    int dr=((((dv )&0xff)*fbR+(255>>1))/255);
                    int dg=((((dv>> 8)&0xff)*fbG+(255>>1))/255);
                    int db=((((dv>>16)&0xff)*fbB+(255>>1))/255);
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
