/*
 * Renders each combo value through DefaultListCellRenderer, then replaces the label text after
 * comparing the value's string form with the string form of every entry in the list model. Null or
 * empty values show the text returned by getValueWhenEmpty, and subclasses can change both what
 * counts as empty and that text.
 */
package com.meldavex.rx.xmanager.view;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.Nullable;

/**
 * A cell renderer for a combo box with the following behaviour:
 * - Values that exist in the list are shown as they are.
 * - Values not in the list are shown in red with the localized missing suffix
 * appended.
 */
public class ComboKeyCellRenderer extends DefaultListCellRenderer {
    /**
     * Loaded once for each renderer instance, when the instance is created.
     */
    private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
    private final String missingSuffix = resources.getString("DLG_MSG_UniversalMissingSuffix");

    @Override
    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(final JList list,
                                                  final Object value,
                                                  final int index,
                                                  final boolean isSelected,
                                                  final boolean cellHasFocus) {

        final JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (!isEmptyValue(value)) {
            final String valueAsString = value.toString();

            boolean found = false;
            // A linear scan on every render that compares toString results, so distinct objects
            // with equal text count as found.
            for (int i = 0; i < list.getModel().getSize(); i++) {
                final String listEntry = list.getModel().getElementAt(i).toString();
                if (listEntry.equals(valueAsString)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // The empty-string branch is reached only when a subclass's isEmptyValue lets
                // empty strings through; the default excludes them.
                final String text = valueAsString.isEmpty() ? missingSuffix : valueAsString + " " + missingSuffix;
                // Swing treats text that starts with html as HTML, so the font tag draws the whole
                // text in red.
                label.setText("<html><font color=#FF0000>" + text + "</font></html>");
                return label;
            }

            label.setText(valueAsString);
            return label;
        }

        label.setText(getValueWhenEmpty());
        return label;
    }

    protected boolean isEmptyValue(@Nullable final Object value) {
        return value == null || value.toString().isEmpty();
    }

    protected String getValueWhenEmpty() {
        return "";
    }
}
