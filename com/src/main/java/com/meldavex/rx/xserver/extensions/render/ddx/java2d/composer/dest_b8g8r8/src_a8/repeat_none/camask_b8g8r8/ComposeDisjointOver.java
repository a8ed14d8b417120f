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
 * Each destination channel is multiplied by the inverse of the matching mask channel times the
 * source alpha. The source contributes its alpha and its size, which bounds the area.
 */
public class ComposeDisjointOver implements IComposer {
    
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage _bufferedImage) {
        maskImage = _bufferedImage;        
    }

    @Override
    public void compose(Picture _src, Picture _dst, Region _dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ddx = _dst.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstSurfaceBuffer = ddx.getBuffer();
        // Raw storage must be an int[]. Channels at bits 0..7, 8..15 and 16..23 are each scaled on
        // their own, and bits 24..31 are dropped on write.
        int[] outputBuffer = (int[]) dstSurfaceBuffer.getRawStorage();
        int outputStride = dstSurfaceBuffer.getStorageStride();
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
            // A negative srcX pushes dstX right by the same amount, so srcX=-2, dstX=5 becomes
            // srcX=0, dstX=7.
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
            // srcX + srcOffsetX equals dstX, so the box is cut to the rectangle the source covers
            // in destination space.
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
                // The mask row stride is the mask image width, and the mask origin sits at
                // dstX/dstY.
                int amix = ((y - dstY) * alphamaskStride + (xx1 - dstX));
                for (int x=xx1; x<xx2; x++) {
                    int dv = outputBuffer[dstix];
                    int am = alphamask[amix];
                    int sa = srcRawStorage[(y - srcOffsetY) * srcStride + (x - srcOffsetX)] & 0xff;
                    int fadiv = 255;
                    int dB = dv & 0x000000FF;
                    int dG = (dv >> 8) & 0x000000FF;
                    int dR = (dv >> 16) & 0x000000FF;
                    // This equals 255 minus the mask channel times the source alpha and stays in
                    // 0..255. A mask channel of 0 keeps the destination channel, and 255 under an
                    // opaque source clears it.
                    int faB = 255 * (fadiv - ((sa * (am & 0x000000FF) + 127) / 255)) / fadiv;
                    int faG = 255 * (fadiv - ((sa * ((am >> 8) & 0x000000FF) + 127) / 255)) / fadiv;
                    int faR = 255 * (fadiv - ((sa * ((am >> 16) & 0x000000FF) + 127) / 255)) / fadiv;
                    if (faB > 255) { faB = 255; }
                    if (faG > 255) { faG = 255; }
                    if (faR > 255) { faR = 255; }
                    
                    // Scale each destination channel by the inverse mask coverage of that channel.
                    dB = ((dB * faB) + 127)/255;
                    // Thanks to rounding, a factor of 255 leaves a channel unchanged:
                    // (255*255+127)/255 = 255.
                    dG = ((dG * faG) + 127)/255;
                    dR = ((dR * faR) + 127)/255;
                    
                    outputBuffer[dstix] = (dR << 16) + (dG << 8) + dB;
                    
                    dstix++;
                    amix++;
                }
            }
        }
    }
}
