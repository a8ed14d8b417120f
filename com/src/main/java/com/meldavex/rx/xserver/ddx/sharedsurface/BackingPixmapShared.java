/*
 * Presents a pixmap as the drawable that backs part of a window, so drawing aimed at the window
 * lands in the pixmap. The pixmap covers a fixed box whose top-left is the top-left of the backing
 * clip's extents at construction. The clip may later grow only inside that box but may shrink
 * freely. Coordinate conversions subtract the window position and the box origin, while buffer
 * access, draw tracking, damage and dirty marking go straight to the pixmap's drawable.
 */
package com.meldavex.rx.xserver.ddx.sharedsurface;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.damage.IOpsDamageTracker;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.drawable.IDrawable;
import com.meldavex.rx.xserver.dix.gc.IDrawContext;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLXDirtySurfaceChecker;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BackingPixmapShared implements IDDXDrawable {
    /**
     * The window reported as this drawable; its position enters every absolute-to-surface
     * conversion.
     */
    @NotNull
    private final Window window;

    /**
     * The pixmap's own drawable; almost every operation is forwarded to it.
     */
    @NotNull
    private final IDDXDrawable surface;

    /**
     * Fixed area the pixmap covers, in the same coordinates as backingClip.
     */
    @NotNull
    private final Box surfaceExtents;

    //NOT! relative to the surface
    @NotNull
    private final RegionWriter backingClip;

    /**
     * Example: a clip with extents (10,20)-(60,50) and a 100x40 pixmap give surfaceExtents
     * (10,20)-(110,60).
     */
    public BackingPixmapShared(@NotNull final Window window, @NotNull Pixmap pixmap, @NotNull Region backingClip) {
        this.window = window;
        this.backingClip = RegionFactory.getInstance().createRegionWriter(backingClip);
        this.surface = pixmap.getDDXDrawable();
        // Only the clip's top-left corner is used; the pixmap decides width and height, so the box
        // may be larger or smaller than the clip.
        final int originX = backingClip.getExtents().getX1();
        final int originY = backingClip.getExtents().getY1();
        surfaceExtents = new Box(originX, originY, originX + pixmap.getWidth(), originY + pixmap.getHeight());
    }

    /**
     * Frees the pixmap behind this object through its screen.
     */
    public void destroy() {
        surface.getDrawable().getScreen().destroyPixmap((Pixmap) surface.getDrawable());
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean subsumes(final Region clip) {
        return surfaceExtents.subsumes(clip.getExtents());
    }

    /**
     * The pixmap cannot grow, so a clip reaching past surfaceExtents throws IllegalStateException
     * before backingClip is touched, and the caller must build a new backing object instead.
     */
    public void addClip(final Region subClip){
        if (!subsumes(subClip)) {
            throw new IllegalStateException("The backing object must be recreated to enlarge its extents; current extents = " + surfaceExtents + ", adding " + subClip);
        }
        backingClip.union(subClip);
    }

    /**
     * Subtracting can only shrink the clip, so no extent check is needed.
     */
    public void subtractClip(final Region subClip){
        backingClip.subtract(subClip);
    }

    /**
     * Returns the field itself, so later addClip or subtractClip calls show through the returned
     * region.
     */
    public Region getClip() {
        return backingClip;
    }

    //convert the region from absolute window coordinates to coordinates in the backing surface
    public void translateRelativeToSurface(final RegionWriter region) {
        // Changes the region in place; with surfaceExtents starting at (10,20), a box at (15,25)
        // moves to (5,5).
        region.translate(
                -surfaceExtents.getX1(),
                -surfaceExtents.getY1()
        );
    }

    @Override
    @NotNull
    public IDrawable getDrawable() {
        return window;
    }

    @Override
    public void ddxGetImage(final int sx, final int sy, final int pWidth, final int pHeight, final Imaging format, final int planeMask, final ImageBuffer buffer, final int i) {
        // Shifts only the source origin into pixmap coordinates: sx 30 with box x1 10 reads from
        // pixmap x 20.
        surface.ddxGetImage(sx - surfaceExtents.getX1(), sy - surfaceExtents.getY1(), pWidth, pHeight, format, planeMask, buffer, i);
    }

    @Override
    public boolean isDrawTracking() {
        return surface.isDrawTracking();
    }

    @Override
    public boolean isStartDrawTracking() {
        return surface.isStartDrawTracking();
    }

    @Override
    public Region stopDrawTracking() {
        return surface.stopDrawTracking();
    }

    @Override
    public void acquireDrawingSurface() {
        surface.acquireDrawingSurface();
    }

    @Override
    public void releaseDrawingSurface() {
        surface.releaseDrawingSurface();
    }

    @Override
    @NotNull
    public ISurfaceBuffer getBuffer() {
        return surface.getBuffer();
    }

    @Override
    public Image getImage(final ColorModel colorModel) {
        return surface.getImage(colorModel);
    }

    @Override
    public BufferedImage getBufferedImage(final ColorModel colorModel) {
        return surface.getBufferedImage(colorModel);
    }

    @Override
    public Graphics2D getGraphics2D(final ColorModel colorModel) {
        return surface.getGraphics2D(colorModel);
    }


    @Override
    public Region convertRegionToSurface(final Region absoluteRegion) {
        // Unlike translateRelativeToSurface, this takes absolute coordinates, uses the full
        // translation including the window position, and returns a new writer instead of changing
        // the argument.
        final Point translation = getSurfaceTranslation();
        final RegionWriter result = RegionFactory.getInstance().createRegionWriter(absoluteRegion);
        result.translate(translation.x, translation.y);
        return result;
    }

    @Override
    public Box convertBoxToSurface(final Box absoluteBox) {
        final Point translation = getSurfaceTranslation();
        return new Box(absoluteBox.getX1() + translation.x,
                absoluteBox.getY1() + translation.y,
                absoluteBox.getX2() + translation.x,
                absoluteBox.getY2() + translation.y
        );
    }

    @Override
    public XRectangle convertRectToSurface(final XRectangle absoluteRect) {
        final Point translation = getSurfaceTranslation();
        return new XRectangle(absoluteRect.getX() + translation.x, absoluteRect.getY() + translation.y, absoluteRect.getWidth(), absoluteRect.getHeight());
    }

    @Override
    public Point convertPointToSurface(final Point absolutePoint) {
        final Point translation = getSurfaceTranslation();
        return new Point(absolutePoint.x + translation.x, absolutePoint.y + translation.y);
    }

    protected Point getSurfaceTranslation(){
        // With the window at (100,50) and surfaceExtents at (10,20), adjX is -110 and adjY is -70,
        // so absolute point (115,75) becomes (5,5).
        final int adjX = -(window.getX() + surfaceExtents.getX1());
        final int adjY = -(window.getY() + surfaceExtents.getY1());
        return new Point(adjX, adjY);
    }

    /**
     * Dirty marking passes coordinates through unshifted, unlike ddxGetImage and the convert
     * methods.
     */
    @Override
    public void dirtyArea(final short x1, final short y1, final short x2, final short y2) {
        surface.dirtyArea(x1, y1, x2, y2);
    }

    @Override
    public void dirtyBox(final Box extents) {
        surface.dirtyBox(extents);
    }

    @Override
    public void dirtyRectangle(final XRectangle rect) {
        surface.dirtyRectangle(rect);
    }

    @Override
    public void dirtyRegion(final Region region) {
        surface.dirtyRegion(region);
    }

    @Override
    public void setGlxDirtySurfaceChecker(@Nullable IGLXDirtySurfaceChecker glxDirtySurfaceChecker) {
        surface.setGlxDirtySurfaceChecker(glxDirtySurfaceChecker);
    }

    @Override
    public void runGlxDirtySurfaceChecker() {
        surface.runGlxDirtySurfaceChecker();
    }

    @Override
    public IOpsDamageTracker getOpsDamageTracker(final IDrawContext drawContext) {
        return surface.getOpsDamageTracker(drawContext);
    }

    @Override
    public ISurfaceCombiner getCombinerForSource(@NotNull final SubwindowMode mode, @NotNull final ICalcIncludeInferiorsRegion calcRegion) {
        return surface.getCombinerForSource(mode, calcRegion);
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(final Object o) {
        // The window is compared by XID rather than as an object, together with the clip, the box
        // and the underlying drawable; hashCode mixes the same four values.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final BackingPixmapShared that = (BackingPixmapShared) o;

        if (!backingClip.equals(that.backingClip)) return false;
        if (!surfaceExtents.equals(that.surfaceExtents)) return false;
        if (!surface.equals(that.surface)) return false;
        return window.getXID().equals(that.window.getXID());

    }

    @Override
    public int hashCode() {
        int result = window.getXID().hashCode();
        result = 31 * result + surface.hashCode();
        result = 31 * result + surfaceExtents.hashCode();
        result = 31 * result + backingClip.hashCode();
        return result;
    }
}
