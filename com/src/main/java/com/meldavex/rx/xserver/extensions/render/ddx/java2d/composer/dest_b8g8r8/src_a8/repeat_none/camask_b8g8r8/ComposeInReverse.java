package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_b8g8r8;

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
 * Multiplies each destination channel by the matching mask channel times the source alpha, so mask
 * 255 under an opaque source keeps a channel and 0 clears it. Only the source alpha is read.
 */
public class ComposeInReverse implements IComposer {
    
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage _bufferedImage) {
        maskImage = _bufferedImage;        
    }
    
    @Override
    public void compose(Picture _src, Picture _dst, Region _dstClipOnSurface, int srcX, int srcY,  int dstX, int dstY) {
        IDDXDrawable ddx = _dst.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstSurfaceBuffer = ddx.getBuffer();
        // Raw storage must be an int[] of packed pixels, or the cast throws.
        int[] outputBuffer = (int[]) dstSurfaceBuffer.getRawStorage();
        int outputStride = dstSurfaceBuffer.getStorageStride();
        // getData() copies the entire mask raster on every call, and the buffer must be a
        // DataBufferInt.
        int[] alphamask = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int alphamaskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = _src.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (_dstClipOnSurface == null) {
            _dstClipOnSurface = RegionFactory.getInstance().createRegion(_dst.getDrawable().getDrawableExtents());
        }
        //Make sure src&dst coordinates are within bounds.
        if (srcX < 0) {
            // Move dstX by the same amount to keep the source-to-destination offset fixed.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        //Java2D specific bits. Account for pixmaps have offsets.
        Point srcPos = PictureComposeJ2D.getSurfaceTranslation(_src);
        int maxSource_X = _src.getDrawable().getWidth() + srcPos.x;
        int maxSource_Y = _src.getDrawable().getHeight() + srcPos.y;
        int srcOffsetX = dstX - srcX;
        int srcOffsetY = dstY - srcY;
        for (Box b : _dstClipOnSurface) {
            int xx1 = b.getX1(), yy1 = b.getY1();
            int xx2 = b.getX2(), yy2 = b.getY2();
            // Keep only the part of the box the source covers in destination space. Empty boxes
            // skip the loops.
            if (xx1 < srcX + srcOffsetX) {
                xx1 = srcX + srcOffsetX;
            }
            if (yy1 < srcY + srcOffsetY) {
                yy1 = srcY + srcOffsetY;
            }
            if (xx2 >  maxSource_X + srcOffsetX) {
                xx2 = maxSource_X + srcOffsetX;
            }
            if (yy2 >  maxSource_Y + srcOffsetY) {
                yy2 = maxSource_Y + srcOffsetY;
            }
            for (int y=yy1; y<yy2; y++) {
                int dstix = y * outputStride + xx1;
                // The mask index counts from dstX/dstY, with the mask width as stride.
                int amix = ((y - dstY) * alphamaskStride + (xx1 - dstX));
                for (int x=xx1; x<xx2; x++) {
                    int dv = outputBuffer[dstix];
                    int am = alphamask[amix];
                    int sa = srcRawStorage[(y - srcOffsetY) * srcStride + (x - srcOffsetX)] & 0xff;
                    
                    int dB = dv & 0x000000FF;
                    int dG = (dv >> 8) & 0x000000FF;
                    int dR = (dv >> 16) & 0x000000FF;

                    int faB = (sa * (am & 0x000000FF) + 127) / 255;
                    int faG = (sa * ((am >> 8) & 0x000000FF) + 127) / 255;
                    int faR = (sa * ((am >> 16) & 0x000000FF) + 127) / 255;
                    
                    // Scale each destination channel by the mask coverage of that channel.
                    int db = ((dB * faB) + 127)/255;
                    // Each product is rounded: channel 200 with mask 64 and an opaque source gives
                    // (12800 + 127) / 255 = 50, and mask 255 under an opaque source returns the
                    // channel unchanged.
                    int dg = ((dG * faG) + 127)/255;
                    int dr = ((dR * faR) + 127)/255;
                    
                    outputBuffer[dstix] = (dr << 16) + (dg << 8) + db;
                    
                    dstix++;
                    amix++;
                }
            }
        }
    }
}
