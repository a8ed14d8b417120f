/*
 * Supplies cursor pixels from a Render Picture: width and height come from the picture's drawable,
 * and the hotspot comes from the coordinates given at construction. fillRasterSamples copies the
 * picture into a caller's BufferedImage through SurfaceHelper.withLockedSurface.
 * setDefinedImageAndHotspot stores the drawable's buffered image and the hotspot in the base
 * class's definedImage and definedHotspot between acquiring and releasing the drawing surface.
 * setCursorColors has no effect, so the picture's own pixels decide the cursor's colors.
 */
package com.meldavex.rx.xserver.extensions.render.cursor;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.dix.cursor.BaseCursorImage;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.request.compositeop.CompositeUtil;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;

public class RenderCursorImage extends BaseCursorImage {

    @NotNull
    private final Picture picture;
    @NotNull
    private final Point hotspot;

    public RenderCursorImage(@NotNull final Dimension bestCursorSize, @NotNull final Picture picture, final int x,
            final int y) {
        super(bestCursorSize);
        this.picture = picture;
        // The hotspot is stored as given, with no check against the picture's width or height.
        this.hotspot = new Point(x, y);
    }

    //region Getters
    @NotNull
    public Picture getPicture() {
        return this.picture;
    }
    //endregion

    //region Equality Testing

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }

        final RenderCursorImage that = (RenderCursorImage) obj;

        return this.hotspot.equals(that.hotspot) && this.picture.equals(that.picture);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + this.picture.hashCode();
        result = 31 * result + this.hotspot.hashCode();
        return result;
    }
    //endregion Equality Testing

    //region Overridden Methods

    @NotNull
    @Override
    public Point getXHotspot() {
        // Returns a fresh copy, so a caller that moves the returned Point cannot change the stored
        // hotspot.
        return new Point(this.hotspot);
    }

    @Override
    public int getWidth() {
        return this.picture.getDrawable().getWidth();
    }

    @Override
    public int getHeight() {
        return this.picture.getDrawable().getHeight();
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    @Override
    public BoxWriter calcImageExtents() {
        // The extents always start at the origin and span the picture drawable's full width and
        // height.
        return new BoxWriter(0, 0, getWidth(), getHeight());
    }

    @Override
    public void fillRasterSamples(@NotNull final BufferedImage javaImage, @NotNull final Box imageBox) {
        // The drawable is captured outside the Runnable and is used both as the source image and
        // as the surface passed to withLockedSurface.
        final IDDXDrawable drawable = this.picture.getDrawable().getDDXDrawable();

        final Runnable func = new Runnable() {
            @Override
            public void run() {
                // Take into account the translation of the Picture offset relative to the drawable coordinates
                final Point translation = PictureComposeJ2D.getSurfaceTranslation(RenderCursorImage.this.picture);

                // Copy the source image directly
                final Composite compositeOp = AlphaComposite.Src;

                // Non-premultiplied alpha is forced only when the destination's color model is
                // OPAQUE; otherwise the picture format chooses freely.
                final boolean forceNonMultipliedAlpha = javaImage.getColorModel().getTransparency() == Transparency
                        .OPAQUE;
                final ColorModel srcColorModel = RenderCursorImage.this.picture.getPictFormat().getColorModel
                        (forceNonMultipliedAlpha);
                final Image srcImage = drawable.getImage(srcColorModel);

                final Graphics2D destG2D = javaImage.createGraphics();
                // AlphaComposite.Src replaces destination pixels, alpha included, instead of
                // blending them with what is already there.
                destG2D.setComposite(compositeOp);
                // Clearing the clip lets the draw reach the whole destination image.
                destG2D.setClip(null);

                // The offset is the image box's top-left corner plus the picture's surface
                // translation; for example, a box corner at (10, 4) with a translation of (2, 0)
                // gives (12, 4).
                final AffineTransform transform = CompositeUtil.getTranslateTransform(imageBox.getX1() + translation.x,
                        imageBox
                        .getY1() + translation.y
                        , 0, 0);

                destG2D.drawImage(srcImage, transform, null);
            }
        };

        // The drawing runs as func inside SurfaceHelper.withLockedSurface with the same drawable,
        // and is not run directly.
        SurfaceHelper.withLockedSurface(drawable, func);
    }

    @Override
    public void setCursorColors(final int fRed, final int fGreen, final int fBlue, final int bRed, final int bGreen,
            final int bBlue) {
        // do nothing
    }

    @Override
    protected void setDefinedImageAndHotspot() {
        // The same drawable supplies both the surface that is acquired and released and the
        // buffered image read in between.
        final IHasSurface surface = this.picture.getDrawable().getDDXDrawable();

        // acquireDrawingSurface is inside the try, so releaseDrawingSurface runs in finally even
        // if acquiring or reading the image throws.
        try {
            surface.acquireDrawingSurface();

            // Always passes false, so, unlike fillRasterSamples, this never forces
            // non-premultiplied alpha.
            final ColorModel colorModel = this.picture.getPictFormat().getColorModel(false);
            this.definedImage = this.picture.getDrawable().getDDXDrawable().getBufferedImage(colorModel);
            // The hotspot is stored through getXHotspot, so definedHotspot is a copy and not the
            // stored Point.
            this.definedHotspot = getXHotspot();
        }
        finally {
            surface.releaseDrawingSurface();
        }
    }
    //endregion Overridden Methods

    //region Serialization Methodology
    private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default serialization restores picture and hotspot; no other state is rebuilt on read.
        in.defaultReadObject();
    }

    private void writeObject(@NotNull final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    //endregion Serialization Methodology
}
