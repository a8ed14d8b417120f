/*
 * Presents a DIX pixmap as a DDX drawable whose pixels live in a WindowContent: acquiring and
 * releasing the surface, buffer access and image and Graphics2D creation are passed to that
 * delegate, while dirtied areas are gathered in its own DrawTracker. Coordinates are treated as
 * already surface-relative, so every convert method returns its argument unchanged, and source
 * combining uses CombineNothing. A damage tracker is created for the pixmap only when it has
 * damage listeners. The GLX dirty-surface checker is transient and falls back to a no-op instance
 * on construction, on null and after deserialization.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.DrawTracker;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.ddx.javami.WindowContent;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CombineNothing;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.damage.IOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.NullOpsDamageTracker;
import com.meldavex.rx.xserver.dix.damage.PixmapOpsDamageTracker;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.drawable.IDrawable;
import com.meldavex.rx.xserver.dix.gc.IDrawContext;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLXDirtySurfaceChecker;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.NullGLXDirtySurfaceChecker;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PixmapSurfaceForWindow implements IDDXDrawable {
    /**
     * Reported as this surface's drawable, and its depth is the one colour models are checked
     * against.
     */
    @NotNull @OmitFromEqualsAndHashCode protected final Pixmap dixPixmap;
    /**
     * Takes part in equals and hashCode.
     */
    @NotNull protected final IDDXDrawable wrappedDrawable;
    /**
     * Gathers every area passed to the dirty methods; stopDrawTracking returns what it gathered.
     */
    @NotNull protected final DrawTracker drawTracker;
    /**
     * Holds the actual pixel storage; all drawing-surface calls go through it.
     */
    @NotNull private final WindowContent delegate;
    /**
     * Kept non-null by the constructor, the setter and readObject, so runGlxDirtySurfaceChecker
     * can call it directly.
     */
    @NotNull @OmitFromEqualsAndHashCode private transient IGLXDirtySurfaceChecker glxDirtySurfaceChecker;


    /**
     * Each instance starts with its own fresh DrawTracker and the no-op GLX checker; the three
     * arguments are stored as given.
     */
    public PixmapSurfaceForWindow(@NotNull final Pixmap dixPixmap, @NotNull final IDDXDrawable wrappedDrawable, @NotNull final WindowContent delegate) {
        this.dixPixmap = dixPixmap;
        this.wrappedDrawable = wrappedDrawable;
        this.delegate = delegate;
        this.drawTracker = new DrawTracker();
        this.glxDirtySurfaceChecker = NullGLXDirtySurfaceChecker.INSTANCE;
    }

    @NotNull
    @Override
    public IDrawable getDrawable() {
        return dixPixmap;
    }

    @Override
    public void ddxGetImage(final int sx, final int sy, final int pWidth, final int pHeight, final Imaging format, final int planeMask, final ImageBuffer buffer, final int bufferOffset) {
        SurfaceHelper.ddxGetImage(this, sx, sy, pWidth, pHeight, format, planeMask, buffer, bufferOffset);
    }

    // ================================================================================
    // Draw tracking support methods
    // ================================================================================

    @Override
    public boolean isDrawTracking() {
        return this.drawTracker.isTracking();
    }

    @Override
    public boolean isStartDrawTracking() {
        return this.drawTracker.isStart();
    }

    @Override
    public Region stopDrawTracking() {
        return this.drawTracker.stop();
    }

    /**
     * Identity conversion: the same object is returned, so a caller that changes the result also
     * changes its input; the other convert methods below behave the same way.
     */
    @Override
    public Region convertRegionToSurface(final Region absoluteRegion) {
        return absoluteRegion;
    }

    @Override
    public Box convertBoxToSurface(final Box absoluteBox) {
        return absoluteBox;
    }

    @Override
    public XRectangle convertRectToSurface(final XRectangle absoluteRect) {
        return absoluteRect;
    }

    @Override
    public Point convertPointToSurface(final Point absolutePoint) {
        return absolutePoint;
    }

    @Override
    public void dirtyArea(final short x1, final short y1, final short x2, final short y2) {
        // The short coordinates reach the tracker unchanged, with no conversion.
        this.drawTracker.appendArea(x1, y1, x2, y2);
    }

    @Override
    public void dirtyBox(final Box extents) {
        this.drawTracker.appendBox(extents);
    }

    @Override
    public void dirtyRectangle(final XRectangle rect) {
        this.drawTracker.appendRectangle(rect);
    }

    @Override
    public void dirtyRegion(final Region region) {
        this.drawTracker.appendRegion(region);
    }



    @Override
    public void setGlxDirtySurfaceChecker(@Nullable final IGLXDirtySurfaceChecker checker) {
        // Null is replaced by the shared no-op checker rather than stored.
        this.glxDirtySurfaceChecker = checker == null ? NullGLXDirtySurfaceChecker.INSTANCE : checker;
    }

    @Override
    public void runGlxDirtySurfaceChecker() {
        this.glxDirtySurfaceChecker.check();
    }


    @Override
    public IOpsDamageTracker getOpsDamageTracker(final IDrawContext context) {
        // Casts the pixmap to Drawable; the assert, active only when assertions are enabled,
        // checks that the context draws to this same pixmap.
        Drawable drawable = (Drawable)getDrawable();
        assert drawable == context.getDrawable();

        IOpsDamageTracker result;

        // Without listeners the shared null tracker is returned, so no tracker object is made for
        // each call.
        if (drawable.hasDamageListeners()) {
            result = new PixmapOpsDamageTracker(drawable);
        } else {
            result = NullOpsDamageTracker.instance;
        }

        return result;
    }

    @Override
    public ISurfaceCombiner getCombinerForSource(@NotNull final SubwindowMode mode, @NotNull final ICalcIncludeInferiorsRegion calcRegion) {
        // The shared CombineNothing instance is returned whatever the mode or region.
        return CombineNothing.instance;
    }


    // ================================================================================
    // Drawing interfaces
    // ================================================================================

    @Override
    public void acquireDrawingSurface() {
        delegate.acquireDrawingSurface();
    }

    @Override
    public void releaseDrawingSurface() {
        delegate.releaseDrawingSurface();
    }

    @NotNull
    @Override
    public ISurfaceBuffer getBuffer() {
        return delegate.getBuffer();
    }

    @Override
    public Image getImage(@Nullable final ColorModel colorModel) {
        // Same result and depth check as getBufferedImage.
        return getBufferedImage(colorModel);
    }

    @Override
    public BufferedImage getBufferedImage(@Nullable ColorModel colorModel) {
        // A null colour model becomes a default for the pixmap's depth; a supplied model whose
        // pixel size differs, such as 32 bits on a depth-24 pixmap, throws before the delegate is
        // called.
        colorModel = PixmapSurface.defaultNullColorModel(colorModel, dixPixmap.getDepth());

        if (colorModel.getPixelSize() != dixPixmap.getDepth()) {
            throw new IllegalStateException("ColorModel and Pixmap depths do not agree");
        }

        return delegate.getBufferedImage(colorModel);
    }

    @Override
    public Graphics2D getGraphics2D(@Nullable ColorModel colorModel) {
        // Unlike getBufferedImage, a supplied colour model is passed on without a depth check.
        colorModel = PixmapSurface.defaultNullColorModel(colorModel, dixPixmap.getDepth());
        return delegate.getGraphics2D(colorModel);
    }

    // ================================================================================
    // Serialization support
    // ================================================================================

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject leaves the transient checker null, so it is reset to the no-op
        // instance to keep it non-null.
        in.defaultReadObject();
        glxDirtySurfaceChecker = NullGLXDirtySurfaceChecker.INSTANCE;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Only non-transient fields are written; the GLX checker is not saved.
        out.defaultWriteObject();
    }



    // ================================================================================
    // Standard methods
    // ================================================================================

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PixmapSurfaceForWindow that = (PixmapSurfaceForWindow)o;

        // The pixmap and GLX checker are left out, matching their OmitFromEqualsAndHashCode marks.
        return wrappedDrawable.equals(that.wrappedDrawable) && drawTracker.equals(that.drawTracker) && delegate.equals(that.delegate);
    }

    @Override
    public int hashCode() {
        int result;
        // Combines the same three fields as equals with the usual factor of 31, so equal objects
        // give equal hashes.
        result = wrappedDrawable.hashCode();
        result = 31 * result + drawTracker.hashCode();
        result = 31 * result + delegate.hashCode();
        return result;
    }
}
