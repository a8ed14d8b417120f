/*
 * Keeps a window's geometry (border width, inside origin relative to the parent, absolute x/y,
 * width and height) and derives the window's clip and border regions from it. One shapeable region
 * per ShapeKind supplies a default box and an effective region. updateExtents refreshes those
 * defaults, then recomputes winSize and borderSize, clipping both to the parent's winSize unless
 * the window is root or owns a unique composite surface. Position changes go through
 * setOriginInsideBorder to calcXY, which adds the parent's absolute position and reports any move
 * to the owning window.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegion;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegionAccessor;
import com.meldavex.rx.xserver.dix.window.shape.ShapeableRegionFactory;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowExtents implements IWindowExtents, IShapeableRegionAccessor {

    /**
     * Owning window: asked for root status, parent position, parent winSize and compositing state,
     * and told of moves and shape changes. equals and hashCode below leave it out.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    protected final IWindowExtentsAccessor window;

    protected int borderWidth;

    /**
     * Absolute position of the inside origin, set by calcXY; short arithmetic wraps, e.g. origin.x
     * 30000 plus parent x 5000 gives 35000, stored as -30536.
     */
    protected short x;

    protected short y;

    protected int width;

    protected int height;

    /**
     * Inside-border position relative to the parent, each coordinate passed through
     * RawRECTANGLE.asShort.
     */
    @NotNull
    protected final Point origin;

    /**
     * Indexed by ShapeKind ordinal, one entry for each kind.
     */
    @NotNull
    protected final IShapeableRegion[] regions;

    /**
     * Root windows reset this writer in place, but other windows get a new object on each update,
     * so a reference kept from getWinSize can go stale.
     */
    @NotNull
    protected RegionWriter winSize;

    @NotNull
    protected RegionWriter borderSize;

    public WindowExtents(@NotNull IWindowExtentsAccessor pWindow, int pWidth, int pHeight) {
        // No border, outer corner at 0,0.
        this(pWindow, 0, new XRectangle(0, 0, pWidth, pHeight));
    }

    public WindowExtents(IWindowExtentsAccessor pWindow, int pBorderWidth,
                         short outerX, short outerY, int pWidth, int pHeight) {
        this(pWindow, pBorderWidth, new XRectangle(outerX, outerY, pWidth, pHeight));
    }

    public WindowExtents(@NotNull IWindowExtentsAccessor pWindow, int pBorderWidth, XRectangle rect) {
        final Set<ShapeKind> kinds = EnumSet.allOf(ShapeKind.class);

        this.window = pWindow;
        this.winSize = RegionFactory.getInstance().createRegionWriter();
        this.borderSize = RegionFactory.getInstance().createRegionWriter();

        this.origin = new Point();

        this.regions = new IShapeableRegion[kinds.size()];
        for (ShapeKind kind : kinds) {
            // Each region gets this object as its accessor plus the window's shape-enabled flag.
            regions[kind.ordinal()] = ShapeableRegionFactory.build(this, kind, pWindow.isShapeEnabled());
        }
        // Must be set before setOriginOutsideBorder, which adds it: outer (10,20) with border 2
        // gives origin (12,22).
        this.borderWidth = pBorderWidth;

        // Calls calcXY, which consults the window and notifies it if the computed x or y differs
        // from the initial 0.
        setOriginOutsideBorder(rect.getX(), rect.getY());
        this.width = rect.getWidth();
        this.height = rect.getHeight();

        // Runs last so the derived regions see the full size and origin.
        updateExtents();
    }

    @Override
    public boolean hasBorder() {
        // A positive border width or a shape set on the CLIP region both count as a border.
        return borderWidth > 0 || (regions[ShapeKind.CLIP.ordinal()].getShape() != null);
    }


    @Override
    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public void setBorderWidth(int pBorderWidth) {
        if (pBorderWidth < 0)
            throw new IllegalArgumentException("Border width cannot be negative: " + pBorderWidth);

        // Notifies only on a real change. The inside origin stays put, so getBorderOrigin shifts
        // by the difference, and the regions are not recomputed here.
        if (this.borderWidth != pBorderWidth) {
             this.borderWidth = pBorderWidth;
             window.notifyLocationChanged(x, y, borderWidth);
        }
    }

    @Override
    @NotNull
    public Point getOrigin() {
        // Copy, so callers cannot move the stored origin.
        return new Point(origin);
    }

    @Override
    public void setOrigin(int insideX, int insideY) {
        // Does not update x/y; setOriginInsideBorder does both.
        origin.setLocation(RawRECTANGLE.asShort(insideX), RawRECTANGLE.asShort(insideY));
    }

    @Override
    public final void setOriginOutsideBorder(int outsideX, int outsideY) {
        setOriginInsideBorder(outsideX + borderWidth, outsideY + borderWidth);
    }

    @Override
    public final void setOriginInsideBorder(int insideX, int insideY) {
        setOrigin(insideX, insideY);
        calcXY();
    }

    @Override
    @NotNull
    public Point getBorderOrigin() {
        // Origin (12,22) with border 2 gives (10,20).
        return new Point(origin.x - borderWidth, origin.y - borderWidth);
    }

    @Override
    public short getX() {
        return x;
    }

    @Override
    public short getY() {
        return y;
    }

    @Override
    public final void calcXY() {
        final int oldX = x;
        final int oldY = y;

        x = (short) origin.x;
        y = (short) origin.y;

        // For the root, x/y equal the origin.
        if (!window.isRoot()) {
            x += window.getParentX();
            y += window.getParentY();
        }

        // Listeners hear only of actual moves.
        if (oldX != x || oldY != y) {
            window.notifyLocationChanged(x, y, borderWidth);
        }
    }


    @Override
    public int getWidth() {
        return width;
    }

    private void setWidth(int width) {
        if (width < 0)
            throw new IllegalArgumentException("Width cannot be negative: " + width);
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setSize(int width, int height) {
        // If height is negative, the width is already stored when the exception is thrown, and
        // updateExtents is skipped.
        setWidth(width);
        setHeight(height);
        updateExtents();
    }

    @Override
    @Nullable
    public Region getBoundingShape() {
        return getRegion(ShapeKind.BOUNDING).getShape();
    }

    @Override
    public void notifyShapedChanged(ShapeKind kind, boolean isShaped) {
        window.notifyShapedChanged(kind, isShaped);
    }

    private void setHeight(int height) {
        if (height < 0)
            throw new IllegalArgumentException("Height cannot be negative: " + height);
        this.height = height;
    }


    @Override
    public IShapeableRegion getRegion(ShapeKind kind) {
        return regions[kind.ordinal()];
    }

    @Override
    public Region getBorderSize() {
        return borderSize;
    }

    protected final void setBorderSize() {
        if (window.isRoot()) {
            // The root keeps the same writer and resets it to the default bounding box.
            borderSize.reset(getDefaultBorder());
        }

        else if (window.isCompositeRedirected() && window.isCompositeUniqueSurfaceOwner()) {
             // A window with its own composite surface gets an unclipped copy of its effective
             // border.
             borderSize = RegionFactory.getInstance().createRegionWriter(getEffectiveBorder());
        }

        else
        {
            // Otherwise the border is limited to the parent's inside area.
            borderSize = RegionUtil.intersect(window.getParentWinSize(), getEffectiveBorder());
        }
    }

    @Override
    public Region getWinSize() {
        return winSize;
    }

    protected final void setWinSize() {
        if (window.isRoot()) {
            winSize.reset(getDefaultClip());
        }

        else if (window.isCompositeRedirected() && window.isCompositeUniqueSurfaceOwner()) {
            winSize = RegionFactory.getInstance().createRegionWriter(getEffectiveClip());
        }

        else {
            winSize = RegionUtil.intersect(window.getParentWinSize(), getEffectiveClip());
        }
    }

    @Override
    public final void updateExtents() {
        // Defaults are refreshed first, because winSize and borderSize read the effective regions
        // that build on them.
        for (IShapeableRegion region : regions) {
            region.updateDefault();
        }

        setWinSize();
        setBorderSize();
    }

    @Override
    public final Box getDefaultBorder() {
        return this.regions[ShapeKind.BOUNDING.ordinal()].getDefault();
    }

    @Override
    public final Box getDefaultClip() {
        return this.regions[ShapeKind.CLIP.ordinal()].getDefault();
    }

    @Override
    public Region getEffectiveBorder() {
        return this.regions[ShapeKind.BOUNDING.ordinal()].getEffective();
    }

    @Override
    public final Region getEffectiveClip() {
        return this.regions[ShapeKind.CLIP.ordinal()].getEffective();
    }

    @Override
    public Region getEffectiveInput() {
        return this.regions[ShapeKind.INPUT.ordinal()].getEffective();
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default serialization of the non-transient fields.
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }



    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "SimplifiableIfStatement"})
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        WindowExtents that = (WindowExtents) obj;

        // Compares every field except the owning window.
        return borderWidth == that.borderWidth &&
                height == that.height &&
                width == that.width &&
                x == that.x &&
                y == that.y &&
                borderSize.equals(that.borderSize) &&
                origin.equals(that.origin) &&
                Arrays.equals(regions, that.regions) &&
                winSize.equals(that.winSize);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, combined with multiplier 31.
        int result = borderWidth;
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + origin.hashCode();
        result = 31 * result + Arrays.hashCode(regions);
        result = 31 * result + winSize.hashCode();
        result = 31 * result + borderSize.hashCode();
        return result;
    }
}
