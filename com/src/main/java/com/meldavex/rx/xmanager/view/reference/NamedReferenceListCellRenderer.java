/*
 * Renders ModelReference entries in a list. A resolved reference shows its plain name. One whose
 * referent is missing or deleted shows the name in red HTML with a localized suffix. A null or
 * nil-id entry shows blank text and no icon. The icon for displayed references comes from setIcon,
 * which subclasses can override.
 */
package com.meldavex.rx.xmanager.view.reference;

import com.meldavex.rx.xmanager.model.reference.ModelReference;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

import org.jetbrains.annotations.Nullable;

public class NamedReferenceListCellRenderer extends DefaultListCellRenderer {

    private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");

    protected final Icon normalIcon;

    @Nullable
    protected final Icon publicIcon;

    /**
     * With no icons, setIcon never sets an icon.
     */
    public NamedReferenceListCellRenderer() {
        normalIcon = null;
        publicIcon = null;
    }

    public NamedReferenceListCellRenderer(Icon normalIcon) {
        this.normalIcon = normalIcon;
        this.publicIcon = null;
    }

    public NamedReferenceListCellRenderer(Icon normalIcon, Icon publicIcon) {
        this.normalIcon = normalIcon;
        this.publicIcon = publicIcon;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        ModelReference ref = (ModelReference) value;
        if (ref != null && !ref.isNilId()) {
            // The missing referent is checked before the deleted flag, so a reference that is both
            // shows only the missing suffix.
            if (ref.getReferent() == null) {
                // An empty name shows the suffix alone, without a leading space.
                String name = ref.getName().isEmpty() ? resources.getString("DLG_MSG_UniversalMissingSuffix") :
                        ref.getName() + " " + resources.getString("DLG_MSG_UniversalMissingSuffix");

                String text = "<html><font color=#FF0000>" + name
                        + "</font></html>";
                label.setText(text);
            } else if (ref.isDeleted()) {
                String name = ref.getName().isEmpty() ? resources.getString("DLG_MSG_UniversalDeletedSuffix") :
                        ref.getName() + " " + resources.getString("DLG_MSG_UniversalDeletedSuffix");

                String text = "<html><font color=#FF0000>" + name
                        + "</font></html>";
                label.setText(text);
            } else {
                label.setText(ref.getName());
            }

            setIcon(label, ref);

        } else {
            // Clears both because the same label is reused for every cell.
            label.setIcon(null);
            label.setText("");
        }

        return label;
    }

    /**
     * publicIcon is used only when normalIcon is also set and the reference is public; otherwise
     * normalIcon is shown.
     */
    protected void setIcon(JLabel label, ModelReference ref) {
        if (normalIcon != null) {
            if (ref.isPublic() && publicIcon != null) {
                label.setIcon(publicIcon);
            } else {
                label.setIcon(normalIcon);
            }
        }
    }
}
