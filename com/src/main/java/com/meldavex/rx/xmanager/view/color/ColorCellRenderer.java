/*
 * Paints a table cell as a solid block of its Color value. A border in the row's background color
 * insets the block, so neighboring swatches stay visibly apart.
 */
package com.meldavex.rx.xmanager.view.color;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a Color cell as a swatch of that color, framed in the row's background (the selection color when the row
 * is selected). Its tool tip gives the RGB value.
 */
class ColorCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Passing null instead of the value keeps the superclass from writing the color's toString
        // as text, so the label carries no text.
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        Color frame = isSelected ? table.getSelectionBackground() : table.getBackground();
        // The border is 2 px at top and bottom and 4 px at left and right.
        label.setBorder(BorderFactory.createMatteBorder(2, 4, 2, 4, frame));
        if (value instanceof Color) {
            Color color = (Color) value;
            label.setBackground(color);
            // Example: Color(255, 128, 0) gives "#ff8000". Alpha is not shown.
            label.setToolTipText(String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()));
        } else {
            // A null or non-Color value shows as an empty block in the frame color. The tool tip
            // is cleared because the same label is reused for every cell.
            label.setBackground(frame);
            label.setToolTipText(null);
        }
        return label;
    }
}
