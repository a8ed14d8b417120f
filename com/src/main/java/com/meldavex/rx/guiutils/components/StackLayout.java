package com.meldavex.rx.guiutils.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import org.jetbrains.annotations.NotNull;

/**
 * For a vertical orientation the next component is laid out below the previous one at the topmost and leftmost corner.
 * For a horizontal orientation the next component is laid out to the right the previous one at the topmost and leftmost
 * corner.  StackLayout ignores constraint information.
 */
public class StackLayout implements LayoutManager {

    /**
     * Only HORIZONTAL_STACK is tested, so any other value lays out vertically.
     */
    public static final int VERTICAL_STACK = 1;
    public static final int HORIZONTAL_STACK = 2;

    private final int orientation;
    private final int gap;

    /**
     * Create a StackLayout in the given orientation.
     *
     * @param orientation   The orientation should be: VERTICAL_STACK or HORIZONTAL_STACK.
     */
    public StackLayout(int orientation) {
        this(orientation, 0);
    }

    /**
     * Create a StackLayout in the given orientation, with an empty space defined between the added components.
     *
     * @param orientation The orientation should be: VERTICAL_STACK or HORIZONTAL_STACK.
     * @param gap   The distance between the components in pixels.
     */
    public StackLayout(int orientation, int gap) {
        this.orientation = orientation;
        this.gap = gap;
    }

    /**
     * Adds the specified component with the specified name to the layout.
     * @param name  The name to be associated with the component, ignored.
     * @param comp  The component for add.
     */
    public void addLayoutComponent(String name, Component comp) {
        // Nothing to do.
    }

    /**
     * Remove the component from this layout.
     *
     * @param comp   The component for removing.
     */
    public void removeLayoutComponent(Component comp) {
        // Nothing to do.
    }

    /**
     * Lays out the container in the specified panel.
     * @param parent The component which needs to be laid out
     */
    public void layoutContainer(@NotNull Container parent) {
        final Insets insets = parent.getInsets();

        // Horizontal: each component gets its preferred width and the full height inside the
        // insets.
        if (orientation == HORIZONTAL_STACK) {
            int xOffset = insets.left;
            final int height = parent.getHeight();

            for (int i = 0; i < parent.getComponentCount(); i++) {
                final Component comp = parent.getComponent(i);
                // Hidden components still get bounds, but zero-sized, so they take no room.
                final Dimension pref = comp.isVisible() ? comp.getPreferredSize() : new Dimension(0, 0);

                comp.setBounds(xOffset, insets.top, pref.width, height - insets.top - insets.bottom);
                xOffset += pref.width;
                // A gap follows every visible component except the one at the last index. A
                // visible component followed only by hidden ones still gets a trailing gap.
                if (i < (parent.getComponentCount() - 1) && comp.isVisible()) {
                    xOffset += gap;
                }
            }
        } else {
            final int width = parent.getWidth();
            int yOffset = insets.top;

            // Vertical: each component gets its preferred height and the full width inside the
            // insets.
            for (int i = 0; i < parent.getComponentCount(); i++) {
                final Component comp = parent.getComponent(i);
                final Dimension pref = comp.isVisible() ? comp.getPreferredSize() : new Dimension(0, 0);

                comp.setBounds(insets.left, yOffset, width - insets.left - insets.right, pref.height);
                yOffset += pref.height;

                if (i < (parent.getComponentCount() - 1) && comp.isVisible()) {
                    yOffset += gap;
                }
            }
        }
    }

    /**
     * Calculate the minimum size dimensions for the specified layout.
     *
     * @param parent  The Container for which size is being calculated
     *
     * @return The minimum dimension for layout.
     */
    public Dimension minimumLayoutSize(final Container parent) {
        // This is not exactly correct, but it is close enough for our purposes
        return preferredLayoutSize(parent);
    }

    /**
     * Calculates the preferred size dimensions for the specified layout.
     *
     * @param parent  The Container for which size is being calculated
     *
     * @return The preferred dimension for layout.
     */
    public Dimension preferredLayoutSize(final Container parent) {

        // Horizontal sums the widths and takes the tallest height; vertical sums the heights and
        // takes the widest width.
        return (orientation == HORIZONTAL_STACK) ? calcLockedHeightDimension(parent) :
                                                   calcLockedWidthDimension(parent);
    }

    /**
     * Calculates the preferred size for a container with width no wider than the widest component.
     *
     * @param parent The parent container to layout.
     *
     * @return The preferred size which will fit all of the contained components.
     */
    private Dimension calcLockedWidthDimension(final Container parent) {
        int width = 0;
        int height = 0;

        final Insets insets = parent.getInsets();

        // Example: gap 4, insets 2 on all sides, preferred sizes 100x20 and 80x30 give 104 x 58,
        // that is (100+4) by (20+4+30+4).
        for (int i = 0; i < parent.getComponentCount(); i++) {
            final Component component = parent.getComponent(i);
            final Dimension compDim = component.isVisible() ? component.getPreferredSize() : new Dimension(0, 0);
            width = Math.max(width, compDim.width);
            height += compDim.height;
            if (i < (parent.getComponentCount() - 1) && component.isVisible()) {
                height += gap;
            }
        }

        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    /**
     * Calculates the preferred size for a container with a height no taller than the tallest component.
     *
     * @param parent The parent container to layout.
     *
     * @return The preferred size which will fit all of the contained components.
     */
    private Dimension calcLockedHeightDimension(final Container parent) {

        int width = 0;
        int height = 0;

        final Insets insets = parent.getInsets();

        // Mirror of calcLockedWidthDimension() with width and height swapped, using the same gap
        // rule as layoutContainer().
        for (int i = 0; i < parent.getComponentCount(); i++) {
            final Component component = parent.getComponent(i);

            final Dimension compDim = component.isVisible() ? component.getPreferredSize() : new Dimension(0, 0);
            height = Math.max(height, compDim.height);
            width += compDim.width;
            if (i < (parent.getComponentCount() - 1) && component.isVisible()) {
                width += gap;
            }
        }

        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }
}
