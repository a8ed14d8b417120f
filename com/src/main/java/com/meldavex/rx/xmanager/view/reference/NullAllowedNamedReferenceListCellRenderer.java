/*
 * Extends the list renderer so a nil-id reference shows a localized placeholder instead of blank
 * text. Every other value is rendered by the parent, which is built without icons.
 */
package com.meldavex.rx.xmanager.view.reference;

import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;

public class NullAllowedNamedReferenceListCellRenderer extends NamedReferenceListCellRenderer {

    private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
    /**
     * Resource bundle key for the placeholder, not the displayed text itself.
     */
    private final String nullLabel;

    public NullAllowedNamedReferenceListCellRenderer(String nullLabel) {
        this.nullLabel = nullLabel;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        ModelReference ref = (ModelReference) value;

        if (ref != null && ref.isNilId()) {
            label.setText(resources.getString(nullLabel));
            return label;
        }

        // Non-nil values are rendered again by the parent. It returns the same reused label, so
        // the first call's output is simply recomputed.
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
