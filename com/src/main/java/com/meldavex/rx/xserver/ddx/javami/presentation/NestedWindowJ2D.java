package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.guiutils.SwingGetter;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainerPanel;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPanel;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowPanelFactory;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the Window presentation for a nested X window defined by the XServer.
 */
public class NestedWindowJ2D extends BaseWindowPresentation {

    /**
     * Null before realize and after unrealize; the posted runnables receive whatever value it
     * holds when they are queued.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private IContainerPanel panel;

    /**
     * Create a new X Window presentation instance.
     *
     * @param newWindow the window that will be presented once realized.
     */
    public NestedWindowJ2D(@NotNull Window newWindow) {
        super(newWindow);

        panel = null;
    }

    /**
     * Adds this window's x and y to the root presentation's absolute origin, moving the returned
     * point in place.
     */
    public static Point getAbsContentOrigin(@NotNull Window dixWindow) {
        // @todo:  avoid reaching into the root window's presentation here
        Window root = dixWindow.getScreen().getRootWindow();
        Point absOrigin = root.getDDXWindow().getPresentation().getAbsContentOrigin();
        absOrigin.translate(dixWindow.getX(), dixWindow.getY());

        return absOrigin;
    }

    /**
     * Two instances are equal only when they have the same concrete class; the rest of the
     * comparison is left to the base class.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj || obj != null && getClass() == obj.getClass() && super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Nested windows have no AWT component, so callers must use getPaintable or getContainer.
     */
    @Override
    public Component getComponent() {
        throw new IllegalStateException(
            "No AWT Component is available for a nested window presentation");
    }

    @Override
    public IContainerPanel getPaintable() {
        return panel;
    }

    /**
     * Walks to the outermost ancestor on the Swing thread. It adds the location of every panel
     * that has a parent, and keeps the last WindowJPanel it meets. For example, a panel at (5,5)
     * inside a panel at (10,20) under a root panel gives (15,25).
     */
    @Override
    public ContainerInfo getTopContainer() {
        return new SwingGetter<ContainerInfo>() {
            @Override
            protected ContainerInfo getOnSwing() {
                Container awtResult = null;
                Point origin = new Point();

                IContainer search = panel;
                IContainer parent;

                if (search != null) {
                    parent = search.ipGetParent();
                    while (parent != null) {
                        if (search instanceof IPanel) {
                            Point bounds = ((IPanel) search).getLocation();
                            origin.x += bounds.x;
                            origin.y += bounds.y;
                        }
                        search = parent;

                        if (search instanceof WindowJPanel) {
                            awtResult = (Container) search;
                            // Do not break.  Technically, we should.
                            // However, we drop the origin translation
                            // in that case.
                        }

                        parent = search.ipGetParent();
                    }
                }
                return new ContainerInfo(awtResult, origin);
            }
        }.get();
    }

    @Override
    public IContainer getContainer() {
        return panel;
    }

    /**
     * Creates the presentation panel, positions and sizes it, and
     * adds it to its parent container.
     */
    @Override
    public void realize(boolean isPresentationChange) {

        // The panel is built on the Swing thread and handed back here before any of the posts
        // below.
        panel = new CreatePanel(this).get();

        // Dispatch the position and sizing by using the standard code.  We do this before
        // adding the panel to the hierarchy.
        position(false);
        resize();

        Window parentWindow = AddPanelToParent.getContainerParent(getXWindow());
        // The lower realized sibling's panel is the insertion reference. Null means no realized
        // sibling lies below, so none is passed.
        Window lowerWindow = getXWindow().getNextRealizedSiblingBelow();
        IContainer parentPanel = parentWindow.getVisibleSurface()
                                             .getPresentation().getContainer();
        assert panel != null;
        assert parentPanel != null;
        SwingUtilities.invokeLater(new AddPanelToParent(panel, parentPanel,
                lowerWindow == null ? null
                        : lowerWindow
                                .getVisibleSurface().getPresentation()
                                .getPaintable()));

        // The base class is realized only after the panel exists and its Swing work is queued.
        super.realize(isPresentationChange);
    }

    /**
     * Remove the UI elements associated with the receiver.
     */
    @Override
    public void unrealize() {
        // Does nothing when not realized, so a second call has no effect.
        if (panel != null) {
            super.unrealize();

            // Removal is handed to the unrealize manager with the XID. The field is then cleared
            // so later posts do not see this panel.
            getXWindow().getServer().getUnrealizeManager()
                        .addUnrealize(new UnrealizePanel(getXWindow().getXID(), panel));

            panel = null;
        }
    }

    /**
     * Perform any action necessary after the associated
     * window has been positioned.  Generally, this just
     * involve updating the location of presentation UI
     * elements.
     *
     * @param reflectMove indicates whether the move is to be reflected
     *                    in the presentation
     */
    @Override
    public void position(boolean reflectMove) {
        super.position(reflectMove);

        // The origin is computed on the calling thread and applied later on the Swing thread.
        SwingUtilities.invokeLater(new PositionComponent(panel, getPanelOrigin()));
    }

    /**
     * Performs any action necessary after the window's size has changed.
     */
    @Override
    public void resize() {
        super.resize();

        // The size is taken now, so the posted resize uses the value at the time of the call.
        Dimension size = getPanelModel().getViewSize();
        SwingUtilities.invokeLater(new ResizePanel(panel, size.width, size.height));
    }

    /**
     * Update the stacking order of the presentation to reflect
     * a change in the stacking order of the associated presentation.
     * All restacking will be done relative to siblings only.
     *
     * @param reflectRestack indicates whether to dispatch the restack
     *                       to the presentation
     */
    @Override
    public void restack(boolean reflectRestack) {
        super.restack(reflectRestack);

        // Only realized panels are restacked, and only when the change is to be reflected.
        if (panel != null && reflectRestack) {
            // As we may be asynchronous, restack only our realized peers
            Window lowerWindow = getXWindow().getNextRealizedSiblingBelow();
            SwingUtilities.invokeLater(
                new RestackPanelInParent(panel, lowerWindow == null
                                                ? null
                                                : lowerWindow.getDDXWindow()
                                                             .getPresentation()
                                                             .getPaintable()));
        }
    }

    /**
     * Indicate that the entire contents of the window is to be redrawn.
     * Generally, this involves calling repaint on all of the window's
     * UI elements.
     */
    @Override
    public void dirtyAll() {
        super.dirtyAll();
        // Repaint panel.
        SwingUtilities.invokeLater(new RepaintComponent(panel));
    }

    /**
     * Cursors cannot be set on a nested presentation; always throws.
     */
    @Override
    public void setCustomCursor(CursorAnimatorSingle animator) {
        throw new IllegalStateException("Cursors should only be set on top-level presentation objects");
    }

    /**
     * For our purposes, signifies whether or not the window is mapped.
     */
    @Override
    public boolean isVisible() {
        //todo this looks suspicious a priori, what is mapped?
        return true;
    }

    /**
     * Set the opaque state of the presentation.
     *
     * @param opaque true for opaque
     */
    @Override
    public void setOpaque(boolean opaque) {
        // Posted with the current panel reference, as with the other deferred updates.
        SwingUtilities.invokeLater(new SetOpaqueRunnable(panel, opaque));
    }

    /**
     * Builds the nested panel on the Swing thread for realize.
     */
    private static class CreatePanel extends SwingGetter<IContainerPanel> {
        private final NestedWindowJ2D windowPresentation;

        private CreatePanel(NestedWindowJ2D windowPresentation) {
            this.windowPresentation = windowPresentation;
        }

        @Override
        protected IContainerPanel getOnSwing() {
            return WindowPanelFactory.buildNestedPanel(windowPresentation);
        }
    }

    /**
     * Computes the location of the presentation panel's upper-left corner.
     *
     * @return the origin of the presentation (upper-left corner)
     */
    @NotNull
    protected Point getPanelOrigin() {
        // Save a reference to the parent
        Window parentWindow = window.getParent();
        // Only nested windows reach here; a window without a parent would fail this assertion.
        assert parentWindow != null;

        // For example, border origin (10,10), parent border width 2, parent view origin (0,5) and
        // own view origin (0,0) give (12,7).
        Point parentRasterOrigin = parentWindow.getPanelModel().getViewOrigin();

        // Compute our window relative origin
        Point origin = window.getBorderOrigin();

        // Shift by the border width
        origin.translate(parentWindow.getBorderWidth(),
                         parentWindow.getBorderWidth());

        // Shift relative to parent
        origin.translate(-parentRasterOrigin.x, -parentRasterOrigin.y);

        Point viewOrigin = getPanelModel().getViewOrigin();
        origin.translate(viewOrigin.x, viewOrigin.y);
        return origin;
    }

    @Override
    public Point getAbsContentOrigin() {
        return getAbsContentOrigin(window);
    }
}
