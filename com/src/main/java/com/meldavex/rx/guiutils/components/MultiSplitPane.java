/*
 * Lets the user drag the layout's dividers. A press on a draggable divider that has a node on each
 * side records its neighbours' bounds. Each drag event sets new neighbour bounds from those
 * records plus the mouse offset, turns off floating dividers and revalidates, and the release ends
 * the drag.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * A panel laid out by a {@link MultiSplitLayout}, whose draggable dividers can be dragged with the mouse to resize
 * the nodes on either side. Dragging a divider stops the dividers floating, so the sizes set by the drag are kept.
 */
public class MultiSplitPane extends JPanel
{
    /**
     * Non-null only between a press on a draggable divider and the release; the fields below are
     * valid only then.
     */
    @Nullable
    private MultiSplitLayout.Divider dragDivider;
    private int dragStart;
    private Rectangle dragBefore;
    private Rectangle dragAfter;

    public MultiSplitPane()
    {
        super(new MultiSplitLayout());
        MouseAdapter dragHandler = new DragHandler();
        addMouseListener(dragHandler);
        addMouseMotionListener(dragHandler);
    }

    /**
     * @return the layout of the pane, which must be a MultiSplitLayout
     */
    public MultiSplitLayout getMultiSplitLayout()
    {
        return (MultiSplitLayout) getLayout();
    }

    private class DragHandler extends MouseAdapter
    {
        @Override
        public void mouseMoved(MouseEvent e)
        {
            MultiSplitLayout.Divider divider = getMultiSplitLayout().dividerAt(e.getX(), e.getY());
            // An east-west resize cursor over dividers of a row and a north-south one over a
            // column; anything else, including a divider with no parent split, gets the default
            // cursor.
            if (divider != null && divider.isDraggable() && divider.getParent() != null)
                setCursor(Cursor.getPredefinedCursor(divider.getParent().isRowLayout() ? Cursor.E_RESIZE_CURSOR : Cursor.N_RESIZE_CURSOR));
            else
                setCursor(Cursor.getDefaultCursor());
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            MultiSplitLayout.Divider divider = getMultiSplitLayout().dividerAt(e.getX(), e.getY());
            if (divider == null || !divider.isDraggable() || divider.getParent() == null)
                return;

            List<MultiSplitLayout.Node> siblings = divider.getParent().getChildren();
            int index = siblings.indexOf(divider);
            // The first and last children of a split have no neighbour on one side, so a divider
            // there is not dragged.
            if (index <= 0 || index >= siblings.size() - 1)
                return;

            dragDivider = divider;
            dragStart = divider.getParent().isRowLayout() ? e.getX() : e.getY();
            // Snapshots taken at the press; each drag event starts from them, so offsets do not
            // accumulate across events.
            dragBefore = siblings.get(index - 1).getBounds();
            dragAfter = siblings.get(index + 1).getBounds();
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            MultiSplitLayout.Divider divider = dragDivider;
            if (divider == null || divider.getParent() == null)
                return;

            boolean row = divider.getParent().isRowLayout();
            List<MultiSplitLayout.Node> siblings = divider.getParent().getChildren();
            int index = siblings.indexOf(divider);
            // The divider moves between the outer edges of its two neighbours.
            int delta = (row ? e.getX() : e.getY()) - dragStart;
            int beforeSize = row ? dragBefore.width : dragBefore.height;
            int afterSize = row ? dragAfter.width : dragAfter.height;
            // E.g. neighbours 100 and 60 wide allow offsets from -100 to 60; a move of 80 is cut
            // to 60, leaving the after node 0 wide.
            delta = Math.max(-beforeSize, Math.min(afterSize, delta));

            Rectangle before = new Rectangle(dragBefore);
            Rectangle after = new Rectangle(dragAfter);
            if (row)
            {
                // The before node grows while the after node moves and shrinks by the same amount,
                // so the pair's outer edges stay put.
                before.width += delta;
                after.x += delta;
                after.width -= delta;
            }
            else
            {
                before.height += delta;
                after.y += delta;
                after.height -= delta;
            }
            siblings.get(index - 1).setBounds(before);
            siblings.get(index + 1).setBounds(after);

            // With floating off, layoutSplit starts from these bounds instead of preferred sizes;
            // nothing here turns it back on.
            getMultiSplitLayout().setFloatingDividers(false);
            revalidate();
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e)
        {
            dragDivider = null;
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            // During a drag the resize cursor stays even when the mouse leaves the pane.
            if (dragDivider == null)
                setCursor(Cursor.getDefaultCursor());
        }
    }
}
