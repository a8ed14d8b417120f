/*
 * Overwrites each destination pixel inside the clip with the source pixel scaled channel by
 * channel by a per-channel mask read from an int-backed BufferedImage. compose first gathers the
 * raw int arrays and strides of the destination, source and mask. It then moves a negative source
 * origin to zero by shifting the destination by the same amount. Each clip box is cut to the
 * window the source covers on the destination, and its rows are walked with three indices that
 * advance together. The old destination value is never read, and the top byte written is always
 * zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * The mask image is the only state, and compose reads it without changing it.
 */
public class ComposeConjointIn implements IComposer
{
        private final BufferedImage maskImage;


        public ComposeConjointIn(BufferedImage maskImage)
        {
                this.maskImage = maskImage;
        } // end method ComposeConjointIn.


        @Override
        public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
        {
                IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
                IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
                // Get the destination details.
                ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
                int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
                int dstStride = surfaceBuffer.getStorageStride();
                // Get the source details.
                ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
                int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
                int srcStride = srcBuffer.getStorageStride();
                // Get the mask details.
                int maskRawStorage[];
                int maskStride;
                // getData returns a copy of the whole image as one Raster, so the mask is copied
                // on every call. An image not backed by ints fails the cast with
                // ClassCastException.
                maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
                // Mask rows are taken to lie exactly width ints apart.
                maskStride = this.maskImage.getWidth();
                // Check for clipping details.
                if(dstClipOnSurface == null)
                {
                        // Use the whole area.
                        dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
                } // end if
                // Check if we have negative coordinates.
                if(srcX < 0)
                {
                        // Shift the destination right.
                        dstX -= srcX;
                        // Trim the left.
                        srcX = 0;
                } // end if
                // For example, srcY = -3 with dstY = 10 becomes srcY = 0 and dstY = 13, so drawing
                // starts three rows lower.
                if(srcY < 0)
                {
                        // Shift the destination down.
                        dstY -= srcY;
                        // Trim the top.
                        srcY = 0;
                } // end if
                // Check the source translation.
                Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
                // Calculate the translated limits.
                int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
                // srcX2 and srcY2 are exclusive right and bottom limits of the source, moved by
                // its surface translation.
                int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
                // Position the source relative to the destination.
                int toDestX = dstX - srcX;
                // Adding toDestX and toDestY maps a source coordinate to the destination. For dstX
                // = 10 and srcX = 2, toDestX is 8, so source column 4 lands on column 12.
                int toDestY = dstY - srcY;
                // Each clip box is narrowed on its own to the source window, which runs from srcX
                // + toDestX (that is, dstX) up to srcX2 + toDestX across, and likewise down.
                for (Box box : dstClipOnSurface)
                {
                        int dx1 = box.getX1();
                        int dy1 = box.getY1();
                        int dx2 = box.getX2();
                        int dy2 = box.getY2();
                        if(dx1 < srcX + toDestX)
                        {
                                dx1 = srcX + toDestX;
                        }
                        if(dy1 < srcY + toDestY)
                        {
                                dy1 = srcY + toDestY;
                        }
                        // With srcX2 = 50, dstX = 10 and srcX = 2, columns stop before 58.
                        if(dx2 > (srcX2 + toDestX))
                        {
                                dx2 = srcX2 + toDestX;
                        }
                        if(dy2 > (srcY2 + toDestY))
                        {
                                dy2 = srcY2 + toDestY;
                        }
                        int srcix;
                        int dstix;
                        int maskix;
                        // If narrowing left dy1 >= dy2 or dx1 >= dx2, these loops do not run and
                        // the box writes nothing.
                        for(int y = dy1; y < dy2; y++)
                        {
                                srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                                dstix = (y * dstStride) + dx1;
                                // The mask's pixel (0, 0) sits at (dstX, dstY) after any shift for
                                // negative source coordinates, so the mask follows the
                                // destination, not the source.
                                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                                for (int x = dx1; x < dx2; x++)
                                {
                                        // Only the low 24 bits of the source pixel are used.
                                        int sv = srcRawStorage[srcix];
                                        int mv = maskRawStorage[maskix];
                                        int faR;
                                        int faG;
                                        int faB;
                                        // Each colour channel of the mask weights the matching
                                        // source channel, and the mask's top byte is not read.
                                        int faDivR = (mv >>> 16) & 0xff;
                                        int faDivG = (mv >>> 8) & 0xff;
                                        int faDivB = mv & 0xff;
                                        // Dividing by a zero channel would throw
                                        // ArithmeticException, so MAX_VALUE is used here and the
                                        // cap below brings it down to 255.
                                        if(faDivR == 0)
                                        {
                                                faR = Integer.MAX_VALUE;
                                        }
                                        else
                                        {
                                                // 65025 is 255 * 255, so m = 255 gives exactly 255
                                                // and any smaller m gives more; for example, 128
                                                // gives 508.
                                                faR = 65025 / faDivR;
                                        }
                                        if(faDivG == 0)
                                        {
                                                faG = Integer.MAX_VALUE;
                                        }
                                        else
                                        {
                                                faG = 65025 / faDivG;
                                        }
                                        if(faDivB == 0)
                                        {
                                                faB = Integer.MAX_VALUE;
                                        }
                                        else
                                        {
                                                faB = 65025 / faDivB;
                                        }
                                        // Every branch above yields 255 or more, so after these
                                        // caps each factor is 255 for every mask value.
                                        if(faR > 255)
                                        {
                                                faR = 255;
                                        }
                                        if(faG > 255)
                                        {
                                                faG = 255;
                                        }
                                        if(faB > 255)
                                        {
                                                faB = 255;
                                        }
                                        // This is a rounded scale, (c * m * f / 255 + 127) / 255.
                                        // With f = 255 the source channel is weighted by the mask,
                                        // e.g. 200 under mask 128 gives (25600 + 127) / 255 = 100.
                                        // The largest sum, 65152, still divides to 255, so each
                                        // channel fits in one byte.
                                        int dr = ((((sv >>> 16) & 0xff) * faDivR * faR / 255) + 127)/255;
                                        int dg = ((((sv >>> 8) & 0xff) * faDivG * faG / 255) + 127)/255;
                                        int db = (((sv & 0xff) * faDivB * faB / 255) + 127)/255;
                                        // Each channel is at most (255 * 255 + 127) / 255 = 255,
                                        // so the channels do not overlap and the top byte is zero.
                                        dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                                        // The three indices step together, and each row restarts
                                        // them from its own offsets, so the buffers may have
                                        // different strides.
                                        srcix++;
                                        dstix++;
                                        maskix++;
                                } // end for
                        } // end for
                } // end for
        } // end method compose.


} // end class ComposeConjointIn.
