/*
 * Keeps one bound setting, the size of a username dialog, as a Dimension that starts at 0 by 0.
 * The setter fires a change event only when the inherited equals helper reports a difference. Load
 * and save pass the whole bean to a new PreferencesSupport built on the given Preferences node.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Dimension;
import java.util.prefs.Preferences;

public class UserNamePreferences extends AbstractBean implements Persistable {
  public static final Property<UserNamePreferences, Dimension> USERNAME_DIALOG_SIZE = Property.get(UserNamePreferences.class, Dimension.class, "usernameDialogSize");
  private Dimension usernameDialogSize = new Dimension(0, 0);

  public final Dimension getUsernameDialogSize() {
    return usernameDialogSize;
  }

  public final void setUsernameDialogSize(Dimension usernameDialogSize) {
    // The given reference is stored as is, so later in-place changes to that Dimension bypass the
    // event.
    if (!equals(this.usernameDialogSize, usernameDialogSize)) {
      Dimension temp = this.usernameDialogSize;
      this.usernameDialogSize = usernameDialogSize;
      firePropertyChange(USERNAME_DIALOG_SIZE, temp, this.usernameDialogSize);
    }
  }

  @Override
  public void load(Preferences node) {
    PreferencesSupport ps = new PreferencesSupport(node);
    ps.readAllProperties(this);
  }

  @Override
  public void save(Preferences node) {
    PreferencesSupport ps = new PreferencesSupport(node);
    ps.writeAllProperties(this);
  }
}
