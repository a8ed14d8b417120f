package com.meldavex.rx.guiutils.components;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;

import org.jetbrains.annotations.NotNull;

/**
 * AbstractDropPane is an abstract base class for components that provide
 * expandable content.  It provides the basic features of a viewport which
 * can be expanded or contracted, with versions using check boxes or buttons
 * to provide the drop functionality.
 */
public abstract class AbstractDropPane extends JPanel {
    protected final AnimatedViewport viewport;

    /**
     * Subclasses set this when an expand begins. While it stays set, every resize scrolls the pane
     * into view, so each step of an animated expand keeps the pane visible.
     */
    protected boolean expandUnderway = false;
    private boolean animationEnabled = true;
    private boolean autoScrollEnabled = false;
    public AbstractDropPane() {
        viewport = new AnimatedViewport();
        addComponentListener(new ComponentAdapter(){
            @Override
            public void componentResized(ComponentEvent e) {
                // Without animation a single resize completes the expand, so the flag is cleared
                // right away. With animation it is left for the subclass to clear.
                if (isAutoScrollEnabled() && expandUnderway) {
                    scrollMeIntoView();
                    if (!isAnimationEnabled()) {
                        expandUnderway = false;
                    }
                }
            }
        });
    }


    /**
     * Sets the animation enabled property.
     *
     * @param newValue the new value
     */
    public void setAnimationEnabled(boolean newValue) {
        // firePropertyChange sends no event when the old and new values are equal.
        boolean oldValue = isAnimationEnabled();
        animationEnabled = newValue;
        firePropertyChange("animationEnabled", oldValue, newValue);
    }

    /**
     * Gets whether drop animation is enabled.
     *
     * @return true if the animation enabled
     */
    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    /**
     * Sets whether this component should automatically scroll into view
     * when opened.
     * @param newValue true if the enclosing scroll pane should scroll to accomodate
     * an expansion of this components.
     */
    public void setAutoScrollEnabled(boolean newValue) {
        boolean oldValue = isAutoScrollEnabled();
        autoScrollEnabled = newValue;
        firePropertyChange("autoScrollEnabled", oldValue, newValue);
    }

    /**
     * Determines if this component will automatically scroll into view when
     * expanding.
     * @see #setAutoScrollEnabled(boolean)
     * @return true if this component should scroll itself onto the screen
     * whenever it expands.
     */
    public boolean isAutoScrollEnabled() {
        return autoScrollEnabled;
    }

    /**
     * Gets the tool tip component(s) for this component.
     *
     * @return the tip component
     */
    @NotNull
    public List<JComponent> getTipComponent() {
        // A new list is built on each call, so callers may change it freely.
        List<JComponent> result = new LinkedList<JComponent>();
        result.add(this);
        return result;
    }

    public Dimension getViewportPreferredSize() {
        return viewport.getPreferredSize();
    }

    /**
     * Scroll me into view.
     */
    protected void scrollMeIntoView() {
        // Scrolls only when the grandparent is a JViewport, such as a pane placed inside a scroll
        // pane's view panel. With any other nesting this does nothing.
        Container parent = getParent();
        if (parent!=null) {
            parent = parent.getParent();

            if (parent!=null && parent instanceof JViewport) {
                JViewport parentViewport = (JViewport)parent;
                Point viewOrigin = parentViewport.getViewPosition();

                // getLocation is relative to the view. Shifting it by the view position gives the
                // extent-relative coordinates that JViewport.scrollRectToVisible takes. For
                // example, a pane at y=500 in a view scrolled to y=300 gives y=200.
                Point locationInParent = getLocation();
                locationInParent.translate(-viewOrigin.x, -viewOrigin.y);
                Dimension size = getSize();
                int viewportWidth = parentViewport.getExtentSize().width;
                // The rectangle spans the pane's full height, so an expanded pane is brought into
                // view top to bottom where the extent allows.
                Rectangle rect = new Rectangle(viewOrigin.x, locationInParent.y, viewportWidth-viewOrigin.x, size.height);
                parentViewport.scrollRectToVisible(rect);
            }
        }
    }
}
