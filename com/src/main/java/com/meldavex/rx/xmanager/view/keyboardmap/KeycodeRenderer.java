package com.meldavex.rx.xmanager.view.keyboardmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a keycode
 */
public class KeycodeRenderer extends DefaultTableCellRenderer
{
    /**
     * Gets the table rendered component for a cell.
     *
     * @param table The table.
     * @param value The value in the cell.
     * @param isSelected true if cell is selected.
     * @param hasFocus true if cell has focus.
     * @param row The row of the cell.
     * @param column The column of the cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Integer keycodes are displayed by their decimal toString text.
        if (value instanceof Integer)
            value = value.toString();

        final Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A fresh panel per call holds the rendered label at its EAST edge, so the text is
        // right-aligned with 5 pixels of padding on each side.
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(component, BorderLayout.EAST);

        panel.setBorder(new EmptyBorder(0, 5, 0, 5));
        // The panel stays white even when the row is selected. Only the inner label takes the
        // selection colours.
        panel.setBackground(Color.WHITE);

        return panel;
    }
}
