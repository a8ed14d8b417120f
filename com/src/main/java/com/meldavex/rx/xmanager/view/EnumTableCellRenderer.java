/*
 * Renders enum cells as text looked up in EnumStrings, leaving colours, selection and focus
 * handling to DefaultTableCellRenderer.
 */
package com.meldavex.rx.xmanager.view;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.jetbrains.annotations.Nullable;

/**
 * <p>A {@link javax.swing.table.TableCellRenderer} that shows enumerated values by their {@link EnumStrings} text.</p>
 */
public class EnumTableCellRenderer extends DefaultTableCellRenderer {
    private final EnumStrings strings;

    public EnumTableCellRenderer(EnumStrings strings) {
        this.strings = strings;
    }

    /**
     * The value is cast to Enum, so a non-enum value in the column throws ClassCastException. The
     * looked-up text, not the enum, reaches the default renderer.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, @Nullable Object value, boolean isSelected,
                                                   boolean hasFocus, int row, int column) {
        // A null value, or one with no key, is rendered as empty text.
        return super.getTableCellRendererComponent(table, strings.getString((Enum) value), isSelected, hasFocus, row, column);
    }
}
