/*
 * Renders enum list entries as their resource-bundle text through an EnumStrings. Values that are
 * not present in the list's own model are drawn in red. This flags a current value that is no
 * longer among the offered choices.
 */
package com.meldavex.rx.xmanager.view;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.Nullable;

/**
 * <p>A {@link javax.swing.ListCellRenderer} that accommodates the use of anything based on {@link EnumStrings}.</p>
 * 
 */
public class EnumListCellRenderer extends DefaultListCellRenderer {
    private final EnumStrings strings;

    public EnumListCellRenderer(EnumStrings strings) {
        this.strings = strings;
    }

    @Override
    public Component getListCellRendererComponent(JList list, @Nullable Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // EnumStrings.getString returns an empty string for null or for a constant with no key. So
        // a null value renders as a blank cell and skips the membership check below.
        String text = strings.getString((Enum) value);
        JLabel label = (JLabel) super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        if (value != null) {
            boolean found = false;
            // This is a linear scan of the whole model on every paint, matched with equals.
            for (int i=0; i<list.getModel().getSize(); i++) {
                if (list.getModel().getElementAt(i).equals(value)) {
                    found = true;
                    break;
                }
            }

            // HTML in a JLabel is what makes the red colour possible without changing the
            // renderer's foreground.
            if (!found) {
                label.setText("<html><font color=#FF0000>" + text + "</font></html>");
            } else {
                label.setText(text);
            }
        }
        
        return label;
    }
}
