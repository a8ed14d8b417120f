/*
 * Darkens an int-pixel destination in place, channel by channel, by the coverage that an 8-bit
 * alpha source and a per-channel mask give together. compose gathers the destination's int pixels,
 * the mask's int pixels and the source's alpha bytes, and moves a negative source origin to zero
 * by shifting the destination origin. It then trims each clip box to the source rectangle mapped
 * into destination space and rewrites each pixel in it. Mask positions count from the destination
 * origin and source positions from the source origin, linked by a fixed offset.
 */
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
 * Scales each destination channel by 255 minus its own mask channel times the source alpha. The
 * source's size and alpha are used, never its colour.
 */
public class ComposeDisjointOutReverse implements IComposer {
    
    /**
     * Needs an int-backed data buffer, as compose casts it to DataBufferInt; the image width is
     * taken as the mask row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage _bufferedImage) {
        maskImage = _bufferedImage;        
    }

    @Override
    public void compose(Picture _src, Picture _dst, Region _dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable ddx = _dst.getDrawable().getDDXDrawable();
        ISurfaceBuffer dstSurfaceBuffer = ddx.getBuffer();
        int[] outputBuffer = (int[]) dstSurfaceBuffer.getRawStorage();
        int outputStride = dstSurfaceBuffer.getStorageStride();
        int[] alphamask = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int alphamaskStride = maskImage.getWidth();
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = _src.getDrawable().getDDXDrawable().getBuffer();
        // The cast requires byte storage with one alpha byte per pixel, and the stride counts
        // bytes per row.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (_dstClipOnSurface == null) {
            _dstClipOnSurface = RegionFactory.getInstance().createRegion(_dst.getDrawable().getDrawableExtents());
        }

        //Make sure src&dst coordinates are within bounds.
        if (srcX < 0) {
            // Example: srcX -2 and dstX 7 become srcX 0 and dstX 9, keeping source and destination
            // aligned.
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
            if (xx1 < srcX + srcOffsetX) {
                xx1 = srcX + srcOffsetX;
            }
            if (yy1 < srcY + srcOffsetY) {
                yy1 = srcY + srcOffsetY;
            }
            // Example: source width 20, no translation, srcX 5 and dstX 30 limit the box to
            // columns 30 up to 45; an empty result skips the loops.
            if (xx2 >  maxSource_X + srcOffsetX) {
                xx2 = maxSource_X + srcOffsetX;
            }
            if (yy2 >  maxSource_Y + srcOffsetY) {
                yy2 = maxSource_Y + srcOffsetY;
            }
            for (int y=yy1; y<yy2; y++) {
                int dstix = y * outputStride + xx1;
                // Mask index 0 lies under destination (dstX, dstY), so the mask moves with the
                // adjusted destination origin.
                int amix = ((y - dstY) * alphamaskStride + (xx1 - dstX));
                for (int x=xx1; x<xx2; x++) {
                    int dv = outputBuffer[dstix];
                    int am = alphamask[amix];
                    // The & 0xff reads the signed byte as 0..255, so byte -1 counts as 255 rather
                    // than making coverage negative.
                    int sa = srcRawStorage[(y - srcOffsetY) * srcStride + (x - srcOffsetX)] & 0xff;
                    int fbdiv = 255;
                    int dB = dv & 0x000000FF;
                    int dG = (dv >> 8) & 0x000000FF;
                    int dR = (dv >> 16) & 0x000000FF;
                    // Mask channels are 0..255, so this is 255 minus coverage (mask times source
                    // alpha). Coverage 64 gives 191.
                    int fbB = 255 * (fbdiv - ((sa * (am & 0x000000FF) + 127) / 255)) / fbdiv;
                    int fbG = 255 * (fbdiv - ((sa * ((am >> 8) & 0x000000FF) + 127) / 255)) / fbdiv;
                    int fbR = 255 * (fbdiv - ((sa * ((am >> 16) & 0x000000FF) + 127) / 255)) / fbdiv;
                    if (fbB > 255) { fbB = 255; }
                    if (fbG > 255) { fbG = 255; }
                    if (fbR > 255) { fbR = 255; }
                    
                    // Scale each destination channel by the inverse mask coverage of that channel.
                    dB = ((dB * fbB) + 127)/255;
                    // Worked: channel 200 with factor 191 gives (38200 + 127) / 255 = 150.
                    dG = ((dG * fbG) + 127)/255;
                    dR = ((dR * fbR) + 127)/255;
                    
                    // Blue lands in the low byte and red in bits 16 to 23, so the top byte of the
                    // written pixel is always zero.
                    outputBuffer[dstix] = (dR << 16) + (dG << 8) + dB;
                    
                    dstix++;
                    amix++;
                }
            }
        }
    }
}
