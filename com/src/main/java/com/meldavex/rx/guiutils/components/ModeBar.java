/*
 * Lays out a bar's children in one row or one column. Each child gets its preferred length when
 * there is room; when there is not, children are shrunk toward a floor of twice the bar's
 * thickness. ModeBar only picks the axis from a JTabbedPane placement and passes it to the private
 * ModeBarLayout. ModeBarLayout keeps no list of children; it reads them from the parent in index
 * order each time Swing calls it. The axis is final, so it is fixed at construction.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jetbrains.annotations.NotNull;

/**
 * Special bar that arranges child components in a row or column and tries to
 * keep each of them at least twice as long as the bar is thick, shrinking
 * them proportionally when the container is too small
 */
public class ModeBar extends JPanel
{
    public ModeBar(int tabPlacement)
    {
        // LEFT or RIGHT gives a vertical column; TOP, BOTTOM or any other value gives a horizontal
        // row.
        super(new ModeBarLayout(tabPlacement == JTabbedPane.LEFT || tabPlacement == JTabbedPane.RIGHT));
    }

    private static class ModeBarLayout implements LayoutManager
    {
        private final boolean vertical;

        private ModeBarLayout(boolean vertical)
        {
            this.vertical = vertical;
        }

        /**
         * Left empty because every method reads the children straight from the parent, so there is
         * nothing to record on add or remove.
         */
        public void addLayoutComponent(String s, Component component)
        {
        }

        public void removeLayoutComponent(Component component)
        {
        }

        /**
         * Children are not stretched beyond their preferred length, and each child fills the inner
         * thickness of the bar.
         */
        public void layoutContainer(@NotNull final Container parent)
        {
            final int compCount = parent.getComponentCount();
            if (compCount > 0)
            {
                final Insets insets = parent.getInsets();
                final Dimension size = parent.getSize();
                if (isVertical())
                {
                    final int width = size.width - insets.left - insets.right;
                    final int availHeight = size.height - insets.top - insets.bottom;

                    // Floor for each child's height: twice the bar's inner width.
                    int minDim = 2 * width;

                    // Sum up the height above the minimum that each component would like
                    int totalSoftSpace = 0;
                    for (int i = 0; i < compCount; ++i)
                    {
                        final Component component = parent.getComponent(i);
                        // Soft space is the part of a child's preferred height above the floor; a
                        // child at or below the floor contributes zero.
                        final int softHeight = Math.max(component.getPreferredSize().height - minDim, 0);
                        totalSoftSpace += softHeight;
                    }

                    int runningY = insets.top;
                    // This is the soft space that actually fits: what is left after giving every
                    // child its floor, capped at the total wanted. It is negative when even the
                    // floors do not fit.
                    int currentSoftSpace = Math.min(availHeight - (compCount * minDim), totalSoftSpace);
                    // Fraction of each child's soft space to remove. Example: width 20 gives a
                    // floor of 40. Preferred heights 100 and 60 give soft space 60 and 20, total
                    // 80. Available height 120 leaves 40, so the ratio is 0.5. If the total is
                    // zero, the ratio is NaN or infinite, but every soft height is then zero, so
                    // the product rounds to 0.
                    final float softSpaceReductionRatio = 1f - ((float)currentSoftSpace / (float)totalSoftSpace);

                    for (int i = 0; i < compCount; ++i)
                    {
                        final Component component = parent.getComponent(i);
                        final int softHeight = Math.max(component.getPreferredSize().height - minDim, 0);
                        int sizeReduction = Math.round(softHeight * softSpaceReductionRatio);
                        int prefHeight = component.getPreferredSize().height;
                        // Clamped between the floor and the preferred height. In the example,
                        // reductions of 30 and 10 give heights 70 and 50. A child preferring less
                        // than the floor keeps its preferred height.
                        int newHeight = Math.min(Math.max(prefHeight - sizeReduction, minDim), prefHeight);
                        component.setBounds(insets.left, runningY, width, newHeight);
                        runningY += newHeight;
                    }
                }
                else
                {
                    final int height = size.height - insets.top - insets.bottom;
                    final int availWidth = size.width - insets.left - insets.right;

                    // Same scheme as the vertical branch with the axes swapped: the floor is twice
                    // the inner height and children are placed left to right.
                    int minDim = 2 * height;

                    // Sum up the width above the minimum that each component would like
                    int totalSoftSpace = 0;
                    for (int i = 0; i < compCount; ++i)
                    {
                        final Component component = parent.getComponent(i);
                        final int softWidth = Math.max(component.getPreferredSize().width - minDim, 0);
                        totalSoftSpace += softWidth;
                    }

                    int runningX = insets.left;
                    int currentSoftSpace = Math.min(availWidth - (compCount * minDim), totalSoftSpace);
                    final float softSpaceReductionRatio = 1f - ((float)currentSoftSpace / (float)totalSoftSpace);

                    for (int i = 0; i < compCount; ++i)
                    {
                        final Component component = parent.getComponent(i);
                        final int softWidth = Math.max(component.getPreferredSize().width - minDim, 0);
                        int sizeReduction = Math.round(softWidth * softSpaceReductionRatio);
                        int prefWidth = component.getPreferredSize().width;
                        int newWidth = Math.min(Math.max(prefWidth - sizeReduction, minDim), prefWidth);

                        component.setBounds(runningX, insets.top, newWidth, height);
                        runningX += newWidth;
                    }
                }
            }
        }

        /**
         * The bar's thickness is the largest preferred cross-axis size among the children; the
         * length is one floor per child. With no children, only the insets are returned.
         */
        public Dimension minimumLayoutSize(final Container parent)
        {
            final Insets insets = parent.getInsets();
            Dimension minLayout = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
            final int compCount = parent.getComponentCount();
            if (compCount > 0)
            {
                if (isVertical())
                {
                    int compWidth = 0;
                    for (int i = 0; i < compCount; ++i)
                        compWidth = Math.max(compWidth, parent.getComponent(i).getPreferredSize().width);

                    // For example, three children with widest preferred width 20 give an inner
                    // size of 20 by 120.
                    minLayout = new Dimension(insets.left + insets.right + compWidth, (2 * compWidth * compCount) + insets.top + insets.bottom);
                }
                else
                {
                    int compHeight = 0;
                    for (int i = 0; i < compCount; ++i)
                        compHeight = Math.max(compHeight, parent.getComponent(i).getPreferredSize().height);

                    minLayout = new Dimension((2 * compHeight * compCount) + insets.left + insets.right, insets.top + insets.bottom + compHeight);
                }
            }

            return minLayout;
        }

        /**
         * The preferred lengths are summed along the axis and the largest preferred thickness is
         * taken across it, so layoutContainer applies no reduction at this size. Insets are added
         * to both sides.
         */
        public Dimension preferredLayoutSize(final Container parent)
        {
            final Insets parentInsets = parent.getInsets();
            int width = 0;
            int height = 0;

            if (isVertical())
            {
                for (int i = 0; i < parent.getComponentCount(); ++i)
                {
                    final Dimension preferredSize = parent.getComponent(i).getPreferredSize();
                    width = Math.max(width, preferredSize.width);
                    height += preferredSize.height;
                }
            }
            else
            {
                for (int i = 0; i < parent.getComponentCount(); ++i)
                {
                    final Dimension preferredSize = parent.getComponent(i).getPreferredSize();
                    height = Math.max(height, preferredSize.height);
                    width += preferredSize.width;
                }
            }
            return new Dimension(width + parentInsets.left + parentInsets.right, height + parentInsets.top + parentInsets.bottom);
        }

        private boolean isVertical()
        {
            return vertical;
        }
    }
}
