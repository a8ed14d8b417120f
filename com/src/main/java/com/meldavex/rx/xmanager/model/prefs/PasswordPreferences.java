/*
 * Keeps the password dialog size as one bindable property that starts at 0 by 0. It is stored by
 * reading and writing all properties through PreferencesSupport. Unlike LogonPreferences, no
 * version number is written or checked.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Dimension;
import java.util.prefs.Preferences;

public class PasswordPreferences extends AbstractBean implements Persistable {
    public static final Property<PasswordPreferences, Dimension> PASSWORD_DIALOG_SIZE = Property.get(PasswordPreferences.class, Dimension.class, "passwordDialogSize");

    private Dimension passwordDialogSize = new Dimension(0, 0);

    public final Dimension getPasswordDialogSize() {
        return passwordDialogSize;
    }

    public final void setPasswordDialogSize(Dimension passwordDialogSize) {
        // A change event fires only when the new size differs according to the equals helper, and
        // the old size is kept so it can be reported.
        if (!equals(this.passwordDialogSize, passwordDialogSize)) {
            final Dimension temp = this.passwordDialogSize;
            this.passwordDialogSize = passwordDialogSize;
            firePropertyChange(PASSWORD_DIALOG_SIZE, temp, this.passwordDialogSize);
        }
    }

    @Override
    public void load(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    @Override
    public void save(Preferences node) {
        final PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
