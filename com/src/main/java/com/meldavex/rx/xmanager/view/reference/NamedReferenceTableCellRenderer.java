/*
 * Renders a ModelReference table cell as its name. It switches to red HTML with a localized suffix
 * when the referent is missing or the reference is deleted.
 */
package com.meldavex.rx.xmanager.view.reference;

import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.jetbrains.annotations.Nullable;

public class NamedReferenceTableCellRenderer extends DefaultTableCellRenderer {

    private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    public Component getTableCellRendererComponent(JTable table, @Nullable Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // A null value keeps the text set by the superclass, which DefaultTableCellRenderer makes
        // empty.
        if (value != null) {

            ModelReference ref = (ModelReference) value;
            label.setText(ref.getName());

            if (ref.getReferent() == null) {
                // Unlike the list renderer, an empty name gets no suffix and stays blank. There is
                // also no nil-id check here.
                if (ref.getName().length() > 0) {
                    String text = "<html><font color=#FF0000>" + ref.getName() + " " +
                            resources.getString("DLG_MSG_UniversalMissingSuffix") + "</font></html>";
                    label.setText(text);
                }
            } else if (ref.isDeleted() && ref.getName().length() > 0) {
                String text = "<html><font color=#FF0000>" + ref.getName() + " " +
                        resources.getString("DLG_MSG_UniversalDeletedSuffix") + "</font></html>";
                label.setText(text);
            }
        }

        return label;
    }
}
