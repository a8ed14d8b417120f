/*
 * A JList that draws a checkbox in each row and keeps each row's checked state in a
 * CheckListModel. Any renderer that is not already a CheckListCellRenderer is wrapped in a panel
 * that puts a checkbox left of the renderer's own component. A mouse press inside a row's checkbox
 * arms that row in armedIndex. A release on the same row, again inside the checkbox while the list
 * is enabled, flips that row's checked state, and armedIndex is then reset to -1. Pressing Space
 * without Ctrl flips the checked state of the lead selection row.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jetbrains.annotations.Nullable;

public class CheckList extends JList
{
    /**
     * Row whose checkbox was last pressed. The press and release handlers share it, so a click
     * counts only when both land in the same row's checkbox.
     */
    private int armedIndex;

    public CheckList()
    {
        this(new DefaultListCellRenderer());
    }

    public CheckList(ListCellRenderer renderer)
    {
        super(new EmptyCheckListModel());
        // Goes through the overriding setCellRenderer, so a plain renderer gets wrapped with a
        // checkbox.
        setCellRenderer(renderer);

        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                Point pointInList = e.getPoint();
                int index = locationToIndex(pointInList);
                // locationToIndex gives -1 when no row can be mapped to the point, for example in
                // an empty list.
                if (index == -1)
                {
                    return;
                }
                Rectangle cellRect = getCellBounds(index, index);
                // The point is converted to cell coordinates, because isPointInCheckBox compares
                // it with checkbox bounds relative to the renderer component.
                Point pointInCell = new Point(pointInList.x - cellRect.x, pointInList.y - cellRect.y);
                Object data = getModel().getElementAt(index);
                CheckListCellRenderer renderer = getCellRenderer();
                // The row is rendered unselected and unfocused only to find where its checkbox
                // sits; this component is never painted.
                Component comp = renderer.getListCellRendererComponent(CheckList.this, data, index, false, false);
                comp.setBounds(cellRect);
                // The renderer component is briefly added and validated at the cell's bounds so
                // its layout runs and the checkbox gets real bounds for the hit test.
                add(comp);
                invalidate();
                validate();

                // Only arms the row; the checked state changes on release.
                if (renderer.isPointInCheckBox(pointInCell))
                {
                    armedIndex = index;
                }
                // The probe component is taken off the list again, and the cell is repainted.
                remove(comp);
                repaint(getCellBounds(index, index));
            }

            public void mouseReleased(MouseEvent e)
            {
                Point pointInList = e.getPoint();
                int index = locationToIndex(pointInList);
                // The release must hit the row armed on press, and a disabled list ignores the
                // click.
                if (index != -1 && index == armedIndex && isEnabled())
                {
                    Rectangle cellRect = getCellBounds(index, index);
                    Point pointInCell = new Point(pointInList.x - cellRect.x, pointInList.y - cellRect.y);
                    Object data = getModel().getElementAt(index);
                    CheckListCellRenderer renderer = getCellRenderer();
                    Component comp = renderer.getListCellRendererComponent(CheckList.this, data, index, false, false);
                    comp.setBounds(cellRect);
                    add(comp);
                    invalidate();
                    validate();

                    // The release point is tested against the checkbox again, so dragging out of
                    // it before releasing leaves the state unchanged.
                    if (renderer.isPointInCheckBox(pointInCell))
                    {
                        getModel().setElementChecked(index, !getModel().isElementChecked(index));
                    }
                    remove(comp);
                    repaint(getCellBounds(index, index));
                }
                // Reset on every release, toggled or not, so a later release cannot reuse an old
                // press.
                armedIndex = -1;
            }
        });

        addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_SPACE && !e.isControlDown())
                {
                    // The lead index is -1 before anything is selected. Only the lead row is
                    // toggled, even when several rows are selected.
                    int lead = getSelectionModel().getLeadSelectionIndex();
                    if (lead != -1)
                    {
                        getModel().setElementChecked(lead, !getModel().isElementChecked(lead));
                        repaint(getCellBounds(lead, lead));
                    }
                }
            }
        });
    }

    public void setModel(@Nullable ListModel model)
    {
        // Null is accepted. Any other model that is not a CheckListModel is rejected, so the casts
        // in getModel and the renderer hold.
        if (model != null && !(model instanceof CheckListModel))
        {
            throw new IllegalArgumentException("model must be a CheckListModel");
        }
        super.setModel(model);
    }

    public CheckListModel getModel()
    {
        return (CheckListModel)super.getModel();
    }

    public void setCellRenderer(ListCellRenderer renderer)
    {
        // Null and renderers that already report their checkbox area are set unchanged. Any other
        // renderer is wrapped, so getCellRenderer's cast holds for renderers set through this
        // method.
        if (renderer == null || renderer instanceof CheckListCellRenderer)
        {
            super.setCellRenderer(renderer);
        }
        else
        {
            super.setCellRenderer(new CheckWrappingRenderer(renderer));
        }
    }

    public CheckListCellRenderer getCellRenderer()
    {
        return (CheckListCellRenderer)super.getCellRenderer();
    }

    /**
     * Lays out a checkbox in column 0 and the wrapped renderer's component in column 1 of a
     * GridBagLayout, and answers checkbox hit tests for the mouse handlers.
     */
    private static class CheckWrappingRenderer extends JPanel implements CheckListCellRenderer
    {

        /**
         * Used for cells without focus.
         */
        public static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        protected final JCheckBox check;
        protected final ListCellRenderer subjectRenderer;
        /**
         * Reused for each row's subject component. After the checkbox is added, it points at
         * column 1 with all the spare width.
         */
        private final GridBagConstraints gbc;

        private CheckWrappingRenderer(ListCellRenderer subject)
        {
            super(new GridBagLayout());
            subjectRenderer = subject;
            check = new JCheckBox();
            check.setOpaque(false);
            gbc = new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST,
                                         GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
            // The checkbox takes column 0 with zero weight; the same constraints object is then
            // changed for the subject.
            add(check, gbc);
            gbc.gridx = 1;
            gbc.weightx = 1.0d;

        }

        public boolean isPointInCheckBox(Point p)
        {
            // Bounds are relative to this panel, which the mouse handlers place at the cell's
            // bounds. Insets are cut off so the checkbox's padding does not count: bounds
            // (0,0,20,20) with insets of 2 give the area (2,2,16,16).
            Rectangle rect = check.getBounds();
            Insets ins = check.getInsets();
            Rectangle targetRect = new Rectangle(rect.x + ins.left,
                                                 rect.y + ins.top,
                                                 rect.width - ins.left - ins.right,
                                                 rect.height - ins.top - ins.bottom);
            return targetRect.contains(p);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // The subject is told it has no focus, because the focus border is drawn on the whole
            // panel below.
            Component subjectComponent = subjectRenderer.getListCellRendererComponent(list, value, index, isSelected, false);
            // Child 0 is the checkbox and child 1 is the previous row's subject, which is removed
            // so the panel holds only the current one.
            if (getComponentCount() > 1)
            {
                remove(1);
            }
            add(subjectComponent, gbc);
            Border border;

            // A focused, selected cell tries the selected-focus border first and falls back to the
            // plain focus border when the look and feel gives none.
            if (cellHasFocus)
            {
                border = null;
                if (isSelected)
                {
                    border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
                }
                if (border == null)
                {
                    border = UIManager.getBorder("List.focusCellHighlightBorder");
                }
            }
            else
            {
                border = EMPTY_BORDER;
            }
            setBorder(border);
            // The panel paints the row background, since the checkbox is not opaque.
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            // The checked state is read from the list's model, which must be a CheckListModel.
            check.setSelected(((CheckListModel)list.getModel()).isElementChecked(index));
            return this;
        }

    }
}
