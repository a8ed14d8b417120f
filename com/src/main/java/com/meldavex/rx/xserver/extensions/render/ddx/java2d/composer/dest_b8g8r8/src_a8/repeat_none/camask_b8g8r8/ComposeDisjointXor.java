/*
 * Rewrites an int-pixel destination inside the clip, scaling each channel by 255 minus its share
 * of the combined coverage from an 8-bit alpha source and a per-channel mask. compose reads three
 * buffers and moves a negative source origin to zero along with the destination origin. It then
 * trims every clip box to the source rectangle mapped into destination space and walks each row
 * with one destination index and one mask index that step together.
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
 * Only the destination is rewritten, each channel scaled by the inverse of its mask channel times
 * the source alpha. Only the source alpha is read, and the source size bounds the area.
 */
public class ComposeDisjointXor implements IComposer {

    /**
     * compose casts this image's buffer to DataBufferInt, so it needs int storage; its width is
     * the row stride for mask indexing.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage _bufferedImage) {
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
        // This cast requires byte-backed source storage; srcStride is bytes per row.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        if (_dstClipOnSurface == null) {
            // When no clip is given, the drawable's own extents are used as the region.
            _dstClipOnSurface = RegionFactory.getInstance().createRegion(_dst.getDrawable().getDrawableExtents());
        }

        //Make sure src&dst coordinates are within bounds.
        if (srcX < 0) {
            // Example: srcX -4 and dstX 6 give srcX 0 and dstX 10, so four leading source columns
            // that do not exist are skipped.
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
        // A destination column equals its source column plus this offset; the clamps below use it
        // to carry source bounds into destination space.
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
            // The right and bottom limits are source width and height plus translation, shifted by
            // the offset; a box outside them ends up empty and its loops do nothing.
            if (xx2 >  maxSource_X + srcOffsetX) {
                xx2 = maxSource_X + srcOffsetX;
            }
            if (yy2 >  maxSource_Y + srcOffsetY) {
                yy2 = maxSource_Y + srcOffsetY;
            }
            for (int y=yy1; y<yy2; y++) {
                int dstix = y * outputStride + xx1;
                int amix = ((y - dstY) * alphamaskStride + (xx1 - dstX));
                for (int x=xx1; x<xx2; x++) {
                    int dv = outputBuffer[dstix];
                    int am = alphamask[amix];
                    // The source column is x minus the offset, so with srcX 5 and dstX 30,
                    // destination column 30 reads source column 5; & 0xff makes the signed byte
                    // 0..255.
                    int sa = srcRawStorage[(y - srcOffsetY) * srcStride + (x - srcOffsetX)] & 0xff;
                    int dB = dv & 0x000000FF;
                    int dG = (dv >> 8) & 0x000000FF;
                    int dR = (dv >> 16) & 0x000000FF;
                    int faAdiv =am & 0x000000FF;
                    int faGdiv =(am >> 8) & 0x000000FF;
                    int faBdiv =(am >> 16) & 0x000000FF;
                    int faA = faAdiv == 0 ? Integer.MAX_VALUE: (0 / faAdiv);
                    int faG = faGdiv == 0 ? Integer.MAX_VALUE: (0 / faGdiv);
                    int faB = faBdiv == 0 ? Integer.MAX_VALUE: (0 / faBdiv);
                    if (faA > 255) { faA = 255; }
                    if (faG > 255) { faG = 255; }
                    if (faB > 255) { faB = 255; }
                    int fadiv = 255;
                    // This is exactly 255 minus the mask channel times the source alpha, so a
                    // channel of 128 under an opaque source gives 127.
                    int fbB = 255 * (fadiv - ((sa * (am & 0x000000FF) + 127) / 255)) / fadiv;
                    int fbG = 255 * (fadiv - ((sa * ((am >> 8) & 0x000000FF) + 127) / 255)) / fadiv;
                    int fbR = 255 * (fadiv - ((sa * ((am >> 16) & 0x000000FF) + 127) / 255)) / fadiv;
                    if (fbB > 255) { fbB = 255; }
                    if (fbG > 255) { fbG = 255; }
                    if (fbR > 255) { fbR = 255; }
                    
                    // Scale each destination channel by the inverse mask coverage of that channel.
                    dB = ((dB * fbB) + 127)/255;
                    // Rounded product: channel 100 with factor 127 gives (12700 + 127) / 255 = 50.
                    dG = ((dG * fbG) + 127)/255;
                    dR = ((dR * fbR) + 127)/255;
                    
                    // Channels are packed blue low, green middle and red in bits 16 to 23, so the
                    // top byte is written as zero.
                    outputBuffer[dstix] = (dR << 16) + (dG << 8) + dB;
                    
                    dstix++;
                    amix++;
                }
            }
        }
    }
}
