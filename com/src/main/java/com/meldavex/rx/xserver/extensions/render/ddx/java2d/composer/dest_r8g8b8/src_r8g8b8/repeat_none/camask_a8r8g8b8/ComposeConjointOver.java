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
 * Adds the source weighted by the mask channel to the destination weighted by 255 minus the mask
 * channel. Each result channel is (s * m + d * (255 - m)) / 255, rounded and capped at 255.
 */
public class ComposeConjointOver implements IComposer
{
        private final BufferedImage maskImage;


        public ComposeConjointOver(BufferedImage maskImage)
        {
                this.maskImage = maskImage;
        } // end method ComposeConjointOver.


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
                maskRawStorage = ((DataBufferInt)this.maskImage.getData().getDataBuffer()).getData();
                // getData returns a copy of the mask raster, and the cast needs an int-backed
                // image. Mask rows are taken to be exactly getWidth ints apart.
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
                int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
                // Position the source relative to the destination.
                int toDestX = dstX - srcX;
                int toDestY = dstY - srcY;
                for (Box box : dstClipOnSurface)
                {
                        int dx1 = box.getX1();
                        int dy1 = box.getY1();
                        int dx2 = box.getX2();
                        int dy2 = box.getY2();
                        // Clamp the clip box to the source rectangle mapped into destination
                        // space. Boxes are half-open, so a box with no width or height writes
                        // nothing.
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
                        for(int y = dy1; y < dy2; y++)
                        {
                                srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                                dstix = (y * dstStride) + dx1;
                                // The mask origin is (dstX, dstY) after any shift made for
                                // negative source coordinates; the source and destination use
                                // their own strides.
                                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                                for (int x = dx1; x < dx2; x++)
                                {
                                        int sv = srcRawStorage[srcix];
                                        int dv = dstRawStorage[dstix];
                                        int mv = maskRawStorage[maskix];
                                        // The destination has already been checked for being in range.
                                        // Convert the alpha to a reverse.
                                        int fbR;
                                        int fbG;
                                        int fbB;
                                        int fbDiv = 255;
                                        // Multiplying by 255 and dividing by 255 leaves the factor
                                        // equal to the mask channel. The branches for values above
                                        // 255 never run, so each factor is 255 - m.
                                        fbR = (255 * ((mv >>> 16) & 0xff))/fbDiv;
                                        fbG = (255 * ((mv >>> 8) & 0xff))/fbDiv;
                                        fbB = (255 * (mv & 0xff))/fbDiv;
                                        if(fbR > 255)
                                        {
                                                fbR = 0;
                                        }
                                        else
                                        {
                                                fbR = 255 - fbR;
                                        }
                                        if(fbG > 255)
                                        {
                                                fbG = 0;
                                        }
                                        else
                                        {
                                                fbG = 255 - fbG;
                                        }
                                        if(fbB > 255)
                                        {
                                                fbB = 0;
                                        }
                                        else
                                        {
                                                fbB = 255 - fbB;
                                        }
                                        // The source is weighted by the mask channel. For
                                        // example, s = 200, d = 100 and m = 128 give a factor of
                                        // 127 and (25600 + 12700 + 127) / 255 = 150.
                                        int dr = (((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * fbR + 127)/255;
                                        // The weights sum to 255, so the sum fits one byte; s =
                                        // 200, d = 200 and m = 0 give 200. The cap only guards
                                        // against spilling into the neighbouring channel.
                                        if(dr > 255)
                                        {
                                                dr = 255;
                                        } // end if
                                        int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127)/255;
                                        if(dg > 255)
                                        {
                                                dg = 255;
                                        } // end if
                                        int db = ((mv & 0xff) * (sv & 0xff) + (dv & 0xff) * fbB + 127)/255;
                                        if(db > 255)
                                        {
                                                db = 255;
                                        } // end if
                                        // The top byte is written as zero because the destination
                                        // holds no alpha.
                                        dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                                        srcix++;
                                        dstix++;
                                        maskix++;
                                } // end for
                        } // end for
                } // end for
        } // end method compose.


} // end class ComposeConjointOver.
