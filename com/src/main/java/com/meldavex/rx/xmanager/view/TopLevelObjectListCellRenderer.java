/*
 * Renders list entries, showing AbstractIdentifiableModel values by name with an icon chosen from
 * the two given ones.
 */
package com.meldavex.rx.xmanager.view;

import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.Nullable;

/**
 * Shows a top-level definition by name, with the public icon when it is public and the default icon otherwise.
 * Any other value is shown as DefaultListCellRenderer shows it, with no icon.
 */
public class TopLevelObjectListCellRenderer extends DefaultListCellRenderer {

    private final Icon defaultIcon;

    @Nullable
    private final Icon publicIcon;

    public TopLevelObjectListCellRenderer(Icon defaultIcon, @Nullable Icon publicIcon) {
        this.defaultIcon = defaultIcon;
        this.publicIcon = publicIcon;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (value instanceof AbstractIdentifiableModel) {
            AbstractIdentifiableModel definition = (AbstractIdentifiableModel) value;
            // The name, not the model, is handed to the default renderer. DefaultListCellRenderer
            // returns itself, a JLabel, so the cast holds.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, definition.getName(), index, isSelected, cellHasFocus);
            // When no public icon is supplied, a public definition also gets the default icon.
            label.setIcon(definition.isPublic() && publicIcon != null ? publicIcon : defaultIcon);
            return label;
        }
        // The same label is reused, and the default renderer sets the icon to null for a value
        // that is not an Icon, so an icon from an earlier definition row does not remain.
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
