package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.presentation.value.PropertyPath;
import com.meldavex.rx.bind.view.tree.Tree;
import com.meldavex.rx.bind.view.tree.TreeModelAdapter;
import com.meldavex.rx.gui.ColorManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * This is an abstract class to handle tree cells
 */
public abstract class NodeRenderer implements TreeCellRenderer {
    protected final Tree tree;
    /**
     * Path under the mouse for rollover; null when nothing is highlighted.
     */
    private TreePath oldHighlightedPath = null;
    private final Color rolloverColor;

    public interface NodeRendererFactory {
        NodeRenderer createTreeCellRenderer(Tree tree);
    }

    protected NodeRenderer(final Tree tree) {
        this.tree = tree;
        // Assumes the tree's current renderer is a DefaultTreeCellRenderer; a null selection color
        // falls back to the tree background.
        Color backColor = ((DefaultTreeCellRenderer) tree.getCellRenderer()).getBackgroundSelectionColor();
        if (backColor == null) {
            backColor = tree.getBackground();
        }
        final float[] hsbvals = ColorManager.getMutedColorHSB(backColor);
        final float baseHue = hsbvals[0];
        final float baseSat = hsbvals[1];
        // Keeps the hue, caps saturation at 0.3 and fixes brightness at 0.95; e.g. saturation 0.6
        // becomes 0.3, 0.2 stays.
        rolloverColor = Color.getHSBColor(baseHue, baseSat > 0.3f ? 0.3f : baseSat, 0.95f);

        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // select the row closest to the click
                TreePath pathToBeSelected = tree.getClosestPathForLocation(e.getX(), e.getY());
                if(pathToBeSelected != null) {
                    tree.setSelectionPath(pathToBeSelected);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                final TreeModelAdapter model = (TreeModelAdapter) tree.getModel();

                int selRow = tree.getClosestRowForLocation(e.getX(), e.getY());
                // Negative row means the tree has no rows, so any highlight is cleared.
                if (selRow < 0) {
                    // The field is cleared before nodeChanged so the old node re-renders
                    // unhighlighted.
                    final TreePath currentHighlighted = oldHighlightedPath;
                    oldHighlightedPath = null;
                    if (currentHighlighted != null) {
                        model.nodeChanged((Node) currentHighlighted.getLastPathComponent());
                        tree.repaint();
                    }
                } else {
                    final TreePath pathToBeHighlighted = tree.getClosestPathForLocation(e.getX(), e.getY());
                    assert pathToBeHighlighted != null;
                    // Only a change of path triggers a refresh, avoiding repaints on every move.
                    if (oldHighlightedPath == null || !pathToBeHighlighted.equals(oldHighlightedPath)) {
                        // Set before nodeChanged so the new node renders highlighted.
                        oldHighlightedPath = pathToBeHighlighted;
                        model.nodeChanged((Node) oldHighlightedPath.getLastPathComponent());
                        tree.repaint();
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                final TreeModelAdapter model = (TreeModelAdapter) tree.getModel();
                final TreePath currentHighlightedPath = oldHighlightedPath;
                oldHighlightedPath = null;
                if (currentHighlightedPath != null) {
                    model.nodeChanged((Node) currentHighlightedPath.getLastPathComponent());
                    tree.repaint();
                }
            }
        };

        // Clicks and exits come from the mouse listener, moves only from the motion listener.
        tree.addMouseListener(mouseAdapter);
        tree.addMouseMotionListener(mouseAdapter);
    }

    /**
     * Gets cell renderer then adjusts highlighting of cell
     *
     * @param tree     the tree
     * @param value    the value
     * @param sel      the cell is selected
     * @param expanded the node is expanded
     * @param leaf     the cell is a leaf
     * @param row      the cell row number
     * @param focused  the cell has focus
     * @return the component
     */
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                        boolean leaf, int row, boolean focused) {
        // The subclass's renderer must return a DefaultTreeCellRenderer, or the cast fails.
        final TreeCellRenderer renderer = getTreeCellRenderer(value);
        final DefaultTreeCellRenderer component = (DefaultTreeCellRenderer)
                renderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focused);

        // Identity match against the node at the end of the highlighted path.
        boolean highlight = oldHighlightedPath != null &&
                value == oldHighlightedPath.getLastPathComponent();
        // Selected nodes keep their selection look and are never rollover-highlighted.
        if (highlight && !sel) {
            // this a node that should be highlighted
            component.setOpaque(true);
            component.setBackground(rolloverColor);
            component.setBorder(new LineBorder(Color.BLACK, 1));
        } else {
            // not highlighted
            component.setOpaque(false);
            component.setBackground(tree.getBackground());
            // One-pixel empty border matches the line border width, so text does not shift on
            // rollover.
            component.setBorder(new EmptyBorder(1, 1, 1, 1));
        }
        return component;
    }

    /**
     * Gets a list of propertyPaths that define the nodes dependencies.
     * @return The PropertyPath
     */
    public abstract List<PropertyPath> getDependencies();

    /**
     * The renderer that provides the tree cell
     * @param value the value of the cell
     * @return The tree cell
     */
    protected abstract TreeCellRenderer getTreeCellRenderer(Object value);
}
