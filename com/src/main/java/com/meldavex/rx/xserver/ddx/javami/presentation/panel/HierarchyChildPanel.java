package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModel;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A child panel within a hierarchy
 */
public class HierarchyChildPanel implements IContainerPanel {

    private final XID xWindowID;    /** The XWindowID that corresponds to this panel. */

    private final IPanelModel surface;      /** The Surface that's window-aware.  */

    private final IContainer containerImpl;

    private boolean visible;
    private final Point location;
    private final Dimension size;
    private boolean opaque;

    @Nullable
    private IPanel panelParent;
    private IWindowPanelStrategy strategy;

    /**
     * This is non-null only inside icPaint. Children's origin lookups then reuse it instead of
     * walking the parent chain again.
     */
    private Point jPanelOriginDuringPaint;

    /**
     * Constructor.
     *
     * @param xWindowID         The XWindowID that this panel corresponds to.
     * @param surface           The surface backing this panel.
     */
    public HierarchyChildPanel(XID xWindowID, IPanelModel surface) {
        this.xWindowID = xWindowID;
        this.surface = surface;

        // Children get this panel as their parent, not the inner container, so their parent chain
        // reaches an IPanel.
        containerImpl = new ContainerBase() {
            @Override
            protected void setChildParentToSelf(IParented child) {
                child.ipSetParent(HierarchyChildPanel.this);
            }
        };

        visible = false;
        location = new Point(0, 0);
        size = new Dimension(0, 0);
        opaque = false;
        panelParent = null;
        jPanelOriginDuringPaint = null;
        // The parent panel is still null here, so this always starts with the same-surface
        // strategy until ipSetParent runs.
        setStrategy();
    }

    private void setStrategy() {
        // A panel with no parent panel is treated as sharing its surface.
        if (panelParent == null || panelParent.isSameSurface(surface)) {
            strategy = new HierarchyChildStrategySameSurface(this);
        } else {
            strategy = new HierarchyChildStrategyDifferentSurface(this, surface);
        }
    }

    @Override
    public boolean isOpaque() {
        return opaque;
    }

    @Override
    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Container operations delegate to containerImpl.
     */
    @Override
    public void icAdd(IContainer child, int containerIndex) {    containerImpl.icAdd(child, containerIndex);    }

    @Override
    public void icRemove(IContainer child) {    containerImpl.icRemove(child);    }

    @Override
    public int icGetComponentZOrder(IContainer child) {     return containerImpl.icGetComponentZOrder(child);    }

    @Override
    public void icSetComponentZOrder(IContainer child, int index) {    containerImpl.icSetComponentZOrder(child, index);    }

    @Override
    public int icGetComponentCount() {   return containerImpl.icGetComponentCount();    }

    @Override
    public IContainer icGetComponent(int index) {    return containerImpl.icGetComponent(index);    }

    @Override
    public void icPaintChildren(JPanel panel, Graphics g) {    containerImpl.icPaintChildren(panel, g);    }

    /**
     * Paints the child panel.
     *
     * @param panel the JPanel to use (originating there.).
     * @param g the Graphics to draw on.
     */
    @Override
    public void icPaint(JPanel panel, Graphics g) {
        try {
            // The origin is computed once and cached for the rest of the paint.
            jPanelOriginDuringPaint = getJPanelOrigin();
            Rectangle childArea = new Rectangle(jPanelOriginDuringPaint, getSize());
            Rectangle clipBounds = g.getClip().getBounds();
            // When the clip misses this panel's area, its children are skipped too.
            boolean anyOverlap = clipBounds.intersects(childArea);
            if (anyOverlap) {
                strategy.onPaint(panel, g, this);
                // Paint the child panel's children.
                icPaintChildren(panel, g);
            }
        } finally {
            // The cache is cleared even if painting throws, so later lookups use the live
            // location.
            jPanelOriginDuringPaint = null;
        }
    }

    /**
     * Get the XID associated with this panel.
     * <p>
     * This XID will represent a Window. The Window may or may not be mapped when this is being called.
     * <p>
     *
     * @return the XID representing the window associated with this panel.
     */
    @Override
    public XID getXID() {
        return xWindowID;
    }

    @Override
    public void repaint() {
        // The area is given in this panel's own coordinates, so it starts at 0,0.
        repaint(0, 0, size.width, size.height);
    }

    /**
     * Repaint a part of this panel.
     *
     * @param x the x coordinate of the area to repaint.
     * @param y the y coordinate of the area to repaint.
     * @param w the width of the area to repaint.
     * @param h the height of the area to repaint.
     */
    @Override
    public void repaint(int x, int y, int w, int h) {
        // Coordinates are relative to this panel. They are moved into the parent's space and
        // clipped to its size. For location (10,20), request (5,5,100,100) and a 50x50 parent, the
        // parent gets (15,25,35,25). Without a parent panel the request is only logged.
        if (panelParent == null) {
            WindowJPanel.paintLogger.info("HierarchyChildPanel for {} asked to repaint {}, but has no parent panel", getXID(), ProtocolDebugBuilder.toString(x, y, w, h));
            return;
        }

        // The check avoids building the debug text when debug logging is off.
        if (WindowJPanel.paintLogger.isDebugEnabled()) {
            WindowJPanel.paintLogger.debug("Repaint request for {} {} (child panel)", getXID(), ProtocolDebugBuilder.toString(x, y, w, h));
        }

        // remap the coords from relative
        Rectangle cRect = new Rectangle(this.location.x + x, this.location.y + y, w, h);
        // the bounds of the parent panel in its own coordinate space
        Rectangle pRect = new Rectangle(new Point(0, 0), panelParent.getSize());
        // intersection to contain them within the parent
        cRect = cRect.intersection(pRect);
        // cRect is now clipped down to the potential box to be drawn into the parent.
        if (!cRect.isEmpty()) {
            // Emit a request to the parent for this part.
            panelParent.repaint(cRect.x, cRect.y, cRect.width, cRect.height);
        }
    }

    /**
     * Gets the location of this panel.
     *
     * @return an instance of Point representing the top-left corner of the panel's bounds in the coordinate space of the panel's parent.
     */
    @Override
    public Point getLocation() {
        // A copy is returned, so the location can change only through setLocation, which also
        // repaints the parent.
        return new Point(location);
    }

    /**
     * Moves the panel.
     *
     * @param p the top-left corner of the panel's new bounds in the coordinate space of the panel's parent.
     */
    @Override
    public void setLocation(@NotNull Point p) {
        // The old value is copied first, because location is updated in place.
        Point oldLocation = getLocation();
        // An unchanged location triggers no repaint.
        if (!oldLocation.equals(p)) {
            location.setLocation(p);
            exposeParent(oldLocation, size);
        }
    }

    /**
     * Gets the size of this panel.
     *
     * @return an instance of Dimension representing the dimension of the panel's bounds in the coordinate space of the panel
     *         (never null and may be empty).
     */
    @Override
    public Dimension getSize() {
        return new Dimension(size);
    }

    /**
     * Resize this panel to a given width and height.
     *
     * @param width  the width to set this panel to.
     * @param height the height to set this panel to.
     */
    @Override
    public void setSize(int width, int height) {
        // The old size is copied first, because size is updated in place.
        Dimension oldSize = getSize();
        if (oldSize.width != width || oldSize.height != height) {
            size.setSize(width, height);
            // The location is unchanged here, so only the old size differs from the current
            // bounds.
            exposeParent(location, oldSize);
        }
    }

    @Override
    public boolean isSameSurface(IPanelModel pSurface) {
        return surface.isSameModel(pSurface);
    }

    /**
     * Get the location of this panel's origin in the JPanel coordinate space.
     * <p>
     * While painting, the origin computed at the start of the paint is returned.
     * <p>
     * @return  a new Point representing the top-left corner of this panel in JPanel coordinates.
     */
    @Override
    public Point getJPanelOrigin() {
        // A copy is returned, so callers may translate the result freely.
        if (jPanelOriginDuringPaint != null) {
            return new Point(jPanelOriginDuringPaint);
        }
        // Outside painting, a parent panel is required.
        assert panelParent != null;
        Point result = panelParent.getJPanelOrigin();
        // This translates the point returned by the parent, which relies on the parent handing
        // back a new point. For a parent origin of (5,5) and location (10,20), the result is
        // (15,25).
        result.translate(location.x, location.y);
        return result;
    }

    /**
     * Sets the parent container of this container.
     * {@inheritDoc}
     */
    @Override
    public void ipSetParent(@Nullable IContainer pParent) {
        // The direct parent is kept even when it is not a panel.
        containerImpl.ipSetParent(pParent);
        IContainer temp = pParent;
        // Non-panel containers in between are skipped, to reach the nearest IPanel or null.
        while (temp != null && !(temp instanceof IPanel)) {
            temp = temp.ipGetParent();
        }
        panelParent = (IPanel) temp;
        // The surface comparison depends on the parent panel, so the strategy is chosen again.
        setStrategy();
    }

    /**
     * This repaints, in the parent, the parts of the old bounds that the new bounds no longer
     * cover. Moving a 100x100 panel from (0,0) to (50,0) repaints the strip from x=0 to x=50.
     */
    private void exposeParent(Point oldLocation, Dimension oldSize) {
        if (panelParent != null) {
            // re-expose the region original exposed by this child
            Box original = new Box(
                    oldLocation.x, oldLocation.y,
                    oldLocation.x + oldSize.width, oldLocation.y + oldSize.height
            );
            // subtract the region now exposed by this child
            Box current = new Box(
                    location.x, location.y,
                    location.x + size.width, location.y + size.height
            );
            for (Box box : original.subtract(current)) {
                panelParent.repaint(box.getX1(), box.getY1(), box.getWidth(), box.getHeight());
            }
        }
    }

    @Override
    public IContainer ipGetParent() {
        return containerImpl.ipGetParent();
    }

    @Override
    public String toString() {
        return "HierarchyChildPanel{" +
                "xWindowID=" + xWindowID +
                ", visible=" + visible +
                ", location=" + location +
                ", size=" + size +
                '}';
    }
}
