package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.guiutils.SizeAnimator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.ViewportLayout;

import org.jetbrains.annotations.Nullable;

/**
 * Animated viewport component for the drop panes.
 */
class AnimatedViewport extends JViewport {
    private final SizeAnimator animator;
    private boolean expanded = true;

    /**
     * Creates a new instance of AnimatedViewport.
     */
    AnimatedViewport() {
        animator = new SizeAnimator(this);
    }

    /**
     * Animate the setting of a new component as the viewports view.
     *
     * @param component the component to set
     * @param r the runnable to run after completion
     */
    public void setViewAnimate(Component component, @Nullable final Runnable r) {
        // Pins the current size as the animation start. Without it, the layout would jump straight
        // to the new view's preferred size, because the layout reports the view's size. The
        // completion callback clears the pin so the viewport follows its view again.
        setPreferredSize(getPreferredSize());
        setView(component);

        // A null view animates down to 0x0.
        Dimension newSize = (getView()!=null) ? getView().getPreferredSize() : new Dimension(0, 0);
        animator.animateSize(newSize, new Runnable() {
            public void run() {
                setPreferredSize(null);
                if (r != null) {
                    r.run();
                }
            }
        });
    }

    /**
     * Sets the expanded state of the viewport, animating as necessary
     *
     * @param shouldExpand true if we should expand the viewport
     */
    public void setExpanded(boolean shouldExpand) {
        if (shouldExpand) {
            if (!expanded) {
                expanded = true;
                // Clearing the pinned size makes getPreferredSize report the view's size, and that
                // becomes the animation target.
                setPreferredSize(null);
                animator.animateSize(getPreferredSize());
                setVisible(true);
            }
        }
        else {
            if (expanded) {
                expanded = false;
                // Pins a collapsed size that keeps the current width with zero height, and
                // animates toward it.
                setPreferredSize(new Dimension(getPreferredSize().width, 0));
                animator.animateSize(getPreferredSize());
                setVisible(false);
            }
        }
    }

    /**
     * Gets whether the viewport is expanded.
     *
     * @return true if we are expanded, and false otherwise
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Animate shrinking the viewport
     */
    public void shrink() {
        shrink(null);
    }

    /**
     * Animate shrinking the viewport
     *
     * @param r the runnable to run after completion
     */
    public void shrink(@Nullable final Runnable r) {
        // The flag flips before the animation starts, so isExpanded reports the target state and a
        // second call while collapsing does nothing. The viewport is hidden only after the
        // animation completes.
        if (expanded) {
            expanded = false;
            animator.animateSize(new Dimension(getPreferredSize().width, 0), new Runnable() {
                public void run() {
                    setVisible(false);
                    if (r != null) {
                        r.run();
                    }
                }
            });
        }
    }

    /**
     * Animate expanding the viewport
     */
    public void grow() {
        grow(null);
    }

    /**
     * Animate expanding the viewport
     *
     * @param r the runnable to run after completion
     */
    public void grow(@Nullable final Runnable r) {
        if (!expanded) {
            expanded = true;
            // Shown before growing so the animation is visible. This assumes a view is set, since
            // getView() is dereferenced below.
            setVisible(true);
            animator.animateSize(getView().getPreferredSize(), new Runnable() {
                public void run() {
                    setPreferredSize(null);
                    if (r != null) {
                        r.run();
                    }
                }
            });
        }
    }

    /**
     * Creates the layout manager that will be used with this viewport.
     *
     * @return the layout manager
     */
    @Override
    protected LayoutManager createLayoutManager() {
        // The layout keeps no per-viewport state, so one instance serves every viewport.
        return AnimatedViewportLayout.SHARED_INSTANCE;
    }

    /**
     * Adjusts a rectangle in this viewport to become visible.
     *
     * @param aRect the rectangle to make visible, in this viewport's coordinates
     * @see JComponent#scrollRectToVisible
     */
    @Override
    public void scrollRectToVisible(Rectangle aRect) {
        Container parent;
        int dx = getX(), dy = getY();
        // Forwards the request to the first JComponent ancestor instead of scrolling this
        // viewport's own view. Offsets of any non-JComponent containers crossed on the way are
        // added. A CellRendererPane ancestor, or none at all, stops the request.
        for (parent = getParent(); !(parent == null) && !(parent instanceof JComponent) &&
                !(parent instanceof CellRendererPane); parent = parent.getParent()) {
            Rectangle bounds = parent.getBounds();
            dx += bounds.x;
            dy += bounds.y;
        }
        if (!(parent == null || parent instanceof CellRendererPane)) {
            aRect.x += dx;
            aRect.y += dy;
            ((JComponent) parent).scrollRectToVisible(aRect);
            // The caller's rectangle is restored, so it is unchanged after the call.
            aRect.x -= dx;
            aRect.y -= dy;
        }
    }

    /**
     * Simple layout manager for the AnimatedViewport
     */
    private static class AnimatedViewportLayout extends ViewportLayout {
        public static final AnimatedViewportLayout SHARED_INSTANCE = new AnimatedViewportLayout();

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // The preferred size is exactly the view's preferred size, and 0x0 with no view. The
            // minimum equals the preferred size, so layouts do not squeeze the view.
            Component view = ((JViewport) parent).getView();
            if (view == null) {
                return new Dimension(0, 0);
            }
            else {
                return view.getPreferredSize();
            }
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }
    }


    @Override
    public void setPreferredSize(Dimension preferredSize) {
        super.setPreferredSize(preferredSize);
    }
}
