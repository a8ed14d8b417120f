/*
 * Writes each destination pixel inside the clip as the source pixel scaled per channel by a factor
 * derived from a per-channel mask. compose gathers the raw int arrays and strides of the
 * destination, source and mask, and shifts a negative source origin onto the destination. It then
 * narrows each clip box to the window the source covers and walks the rows with three indices that
 * step together. As the factor works out, every written pixel is zero whatever the source or mask
 * holds. The old destination value is never read.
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
public class ComposeConjointOut implements IComposer
{
        private final BufferedImage maskImage;


        public ComposeConjointOut(BufferedImage maskImage)
        {
                this.maskImage = maskImage;
        } // end method ComposeConjointOut.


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
                // getData returns a copy of the whole mask as one Raster on every call. A mask not
                // backed by ints fails the cast with ClassCastException.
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
                // For example, srcY = -4 with dstY = 6 becomes srcY = 0 and dstY = 10.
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
                // For dstX = 10 and srcX = 2, toDestX is 8, so source column 4 maps to destination
                // column 12.
                int toDestY = dstY - srcY;
                // Each clip box is narrowed on its own to the source window, which runs from dstX
                // up to srcX2 + toDestX across, and likewise down.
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
                        // A box that narrowing leaves empty runs no rows and writes nothing.
                        for(int y = dy1; y < dy2; y++)
                        {
                                // The source row start is found by mapping the destination point
                                // (dx1, y) back by toDestX and toDestY.
                                srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                                dstix = (y * dstStride) + dx1;
                                // The mask's pixel (0, 0) sits at (dstX, dstY) after any shift for
                                // negative source coordinates, so the mask follows the
                                // destination.
                                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                                for (int x = dx1; x < dx2; x++)
                                {
                                        // Only the low 24 bits of the source pixel are used.
                                        int sv = srcRawStorage[srcix];
                                        int mv = maskRawStorage[maskix];
                                        // Convert the alpha to a reverse.
                                        int faR;
                                        int faG;
                                        int faB;
                                        // Each mask colour channel is handled separately, and the
                                        // mask's top byte is not read.
                                        int faDivR = (mv >>> 16) & 0xff;
                                        int faDivG = (mv >>> 8) & 0xff;
                                        int faDivB = mv & 0xff;
                                        // Dividing by a zero channel would throw
                                        // ArithmeticException, so MAX_VALUE is used here, and it
                                        // lands in the above-255 branch below.
                                        if(faDivR == 0)
                                        {
                                                faR = Integer.MAX_VALUE;
                                        }
                                        else
                                        {
                                                // 65025 is 255 * 255, so m = 255 gives exactly 255
                                                // and any smaller m gives more; for example, m = 100
                                                // gives 650.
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
                                        // Any factor above 255 becomes 0. Only m = 255 reaches the
                                        // else branch, where 255 - 255 is also 0, so every factor
                                        // here ends at 0.
                                        if(faR > 255)
                                        {
                                                faR = 0;
                                        }
                                        else
                                        {
                                                // Create the reverse.
                                                faR = 255 - faR;
                                        }
                                        if(faG > 255)
                                        {
                                                faG = 0;
                                        }
                                        else
                                        {
                                                // Create the reverse.
                                                faG = 255 - faG;
                                        }
                                        if(faB > 255)
                                        {
                                                faB = 0;
                                        }
                                        else
                                        {
                                                // Create the reverse.
                                                faB = 255 - faB;
                                        }
                                        // With a factor of 0, this is 127 / 255, which is 0, so
                                        // each channel is written as 0.
                                        int dr = ((((sv >>> 16) & 0xff) * faR) + 127)/255;
                                        int dg = ((((sv >>> 8) & 0xff) * faG) + 127)/255;
                                        int db = (((sv & 0xff) * faB) + 127)/255;
                                        // The whole pixel, including its top byte, is written as
                                        // zero.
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


} // end class ComposeConjointOut.
