/*
 * Holds the remembered layout of the authorization pane: the bounds of one dialog, the sizes of
 * six other dialogs and the widths of three columns, each exposed as a bound property. Every
 * setter compares the incoming value with the stored one and, only when they differ, stores it and
 * fires a change event keyed by the matching Property constant, so listeners hear only real
 * changes. load and save wrap the given Preferences node in a PreferencesSupport and hand it the
 * whole bean through readAllProperties or writeAllProperties. Until load runs or a setter is
 * called, the field defaults below apply.
 */
package com.meldavex.rx.xadmin.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.model.prefs.Persistable;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.prefs.Preferences;

public class AuthorizationPanePreferences extends AbstractBean implements Persistable {

  /**
   * Each constant pairs this bean class with a value type and a property name string. The string
   * matches the field and getter name, and the matching setter passes the same constant to
   * firePropertyChange.
   */
  public static final Property<AuthorizationPanePreferences, Rectangle> TEST_LOGON_DIALOG_RECTANGLE =
      Property.get(AuthorizationPanePreferences.class, Rectangle.class, "testLogonDialogRectangle");
  public static final Property<AuthorizationPanePreferences, Dimension> LDAP_CONFIGURE_DIALOG_SIZE =
      Property.get(AuthorizationPanePreferences.class, Dimension.class, "ldapConfigureDialogSize");
  public static final Property<AuthorizationPanePreferences, Dimension> WINDOWS_AUTH_CONFIGURE_DIALOG_SIZE =
      Property.get(AuthorizationPanePreferences.class, Dimension.class, "windowsAuthConfigureDialogSize");
  public static final Property<AuthorizationPanePreferences, Dimension> PAM_CONFIGURE_DIALOG_SIZE =
      Property.get(AuthorizationPanePreferences.class, Dimension.class, "pamConfigureDialogSize");
  public static final Property<AuthorizationPanePreferences, Dimension> ADD_USER_DIALOG_SIZE =
      Property.get(AuthorizationPanePreferences.class, Dimension.class, "addUserDialogSize");
  public static final Property<AuthorizationPanePreferences, Dimension> ADD_INTERNAL_USER_DIALOG_SIZE =
      Property.get(AuthorizationPanePreferences.class, Dimension.class, "addInternalUserDialogSize");
  public static final Property<AuthorizationPanePreferences, Dimension> CHANGE_USER_PASSWORD_DIALOG_SIZE =
      Property.get(AuthorizationPanePreferences.class, Dimension.class, "changeUserPasswordDialogSize");

  /**
   * The name string here is userNameWidth, not nameWidth, so it lines up with the userNameWidth
   * field and getUserNameWidth rather than with the constant's own name.
   */
  public static final Property<AuthorizationPanePreferences, Integer> NAME_WIDTH =
      Property.get(AuthorizationPanePreferences.class, Integer.class, "userNameWidth");
  public static final Property<AuthorizationPanePreferences, Integer> LAST_LOGON_WIDTH =
      Property.get(AuthorizationPanePreferences.class, Integer.class, "lastLogonWidth");
  public static final Property<AuthorizationPanePreferences, Integer> ADMINISTRATOR_WIDTH =
      Property.get(AuthorizationPanePreferences.class, Integer.class, "administratorWidth");

  /**
   * Static, so one zero-by-zero instance seeds all six dialog size fields in every bean of this
   * class. Dimension is mutable and the getters return the stored reference, so a change made
   * through a returned object shows in every field still holding this instance.
   */
  private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(0, 0);

  /**
   * Unlike the dialog sizes, each bean gets its own zero rectangle rather than a shared static
   * one.
   */
  private Rectangle testLogonDialogRectangle = new Rectangle(0, 0, 0, 0);
  private Dimension ldapConfigureDialogSize = DEFAULT_DIALOG_SIZE;
  private Dimension windowsAuthConfigureDialogSize = DEFAULT_DIALOG_SIZE;
  private Dimension pamConfigureDialogSize = DEFAULT_DIALOG_SIZE;
  private Dimension addUserDialogSize = DEFAULT_DIALOG_SIZE;
  private Dimension addInternalUserDialogSize = DEFAULT_DIALOG_SIZE;
  private Dimension changeUserPasswordDialogSize = DEFAULT_DIALOG_SIZE;

  /**
   * Column width defaults, kept until load or a setter replaces them.
   */
  private int userNameWidth = 60;
  private int lastLogonWidth = 50;
  private int administratorWidth = 60;

  public final Rectangle getTestLogonDialogRectangle() { return testLogonDialogRectangle; }

  /**
   * Compares through the inherited equals helper instead of by reference. When that helper reports
   * a difference, the old value is captured first so the event can carry both old and new. The
   * field is assigned before firing, so the getter already returns the new value while
   * firePropertyChange runs.
   */
  public final void setTestLogonDialogRectangle(final Rectangle testLogonDialogRectangle) {
    if (!equals(this.testLogonDialogRectangle, testLogonDialogRectangle)) {
      final Rectangle temp = this.testLogonDialogRectangle;
      this.testLogonDialogRectangle = testLogonDialogRectangle;
      firePropertyChange(TEST_LOGON_DIALOG_RECTANGLE, temp, this.testLogonDialogRectangle);
    }
  }


  public final Dimension getLdapConfigureDialogSize() {
    return ldapConfigureDialogSize;
  }

  /**
   * Same guarded pattern as the rectangle setter. The argument is stored as given, so the bean and
   * the caller then share one Dimension object.
   */
  public final void setLdapConfigureDialogSize(final Dimension ldapConfigureDialogSize) {
    if (!equals(this.ldapConfigureDialogSize, ldapConfigureDialogSize)) {
      final Dimension temp = this.ldapConfigureDialogSize;
      this.ldapConfigureDialogSize = ldapConfigureDialogSize;
      firePropertyChange(LDAP_CONFIGURE_DIALOG_SIZE, temp, this.ldapConfigureDialogSize);
    }
  }


  public final Dimension getWindowsAuthConfigureDialogSize() {
    return windowsAuthConfigureDialogSize;
  }

  public final void setWindowsAuthConfigureDialogSize(final Dimension windowsAuthConfigureDialogSize) {
    if (!equals(this.windowsAuthConfigureDialogSize, windowsAuthConfigureDialogSize)) {
      final Dimension temp = this.windowsAuthConfigureDialogSize;
      this.windowsAuthConfigureDialogSize = windowsAuthConfigureDialogSize;
      firePropertyChange(WINDOWS_AUTH_CONFIGURE_DIALOG_SIZE, temp, this.windowsAuthConfigureDialogSize);
    }
  }


  public final Dimension getPamConfigureDialogSize() {
    return pamConfigureDialogSize;
  }

  public final void setPamConfigureDialogSize(final Dimension pamConfigureDialogSize) {
    if (!equals(this.pamConfigureDialogSize, pamConfigureDialogSize)) {
      final Dimension temp = this.pamConfigureDialogSize;
      this.pamConfigureDialogSize = pamConfigureDialogSize;
      firePropertyChange(PAM_CONFIGURE_DIALOG_SIZE, temp, this.pamConfigureDialogSize);
    }
  }

  public final Dimension getAddUserDialogSize() {
    return addUserDialogSize;
  }

  public final void setAddUserDialogSize(final Dimension addUserDialogSize) {
    if (!equals(this.addUserDialogSize, addUserDialogSize)) {
      final Dimension temp = this.addUserDialogSize;
      this.addUserDialogSize = addUserDialogSize;
      firePropertyChange(ADD_USER_DIALOG_SIZE, temp, this.addUserDialogSize);
    }
  }

  public final Dimension getAddInternalUserDialogSize() {
    return addInternalUserDialogSize;
  }

  public final void setAddInternalUserDialogSize(final Dimension addInternalUserDialogSize) {
    if (!equals(this.addInternalUserDialogSize, addInternalUserDialogSize)) {
      final Dimension temp = this.addInternalUserDialogSize;
      this.addInternalUserDialogSize = addInternalUserDialogSize;
      firePropertyChange(ADD_INTERNAL_USER_DIALOG_SIZE, temp, this.addInternalUserDialogSize);
    }
  }

  public final Dimension getChangeUserPasswordDialogSize() {
    return changeUserPasswordDialogSize;
  }

  public final void setChangeUserPasswordDialogSize(final Dimension changeUserPasswordDialogSize) {
    if (!equals(this.changeUserPasswordDialogSize, changeUserPasswordDialogSize)) {
      final Dimension temp = this.changeUserPasswordDialogSize;
      this.changeUserPasswordDialogSize = changeUserPasswordDialogSize;
      firePropertyChange(CHANGE_USER_PASSWORD_DIALOG_SIZE, temp, this.changeUserPasswordDialogSize);
    }
  }

  public final int getAdministratorWidth() {
    return administratorWidth;
  }

  /**
   * Primitive widths compare with != directly. On a fresh bean, setAdministratorWidth(60) matches
   * the default and fires nothing. setAdministratorWidth(90) stores 90 and fires
   * ADMINISTRATOR_WIDTH with old 60 and new 90.
   */
  public final void setAdministratorWidth(final int administratorWidth) {
    if (this.administratorWidth != administratorWidth) {
      final int temp = this.administratorWidth;
      this.administratorWidth = administratorWidth;
      firePropertyChange(ADMINISTRATOR_WIDTH, temp, this.administratorWidth);
    }
  }

  public final int getLastLogonWidth() {
    return lastLogonWidth;
  }

  public final void setLastLogonWidth(final int lastLogonWidth) {
    if (this.lastLogonWidth != lastLogonWidth) {
      final int temp = this.lastLogonWidth;
      this.lastLogonWidth = lastLogonWidth;
      firePropertyChange(LAST_LOGON_WIDTH, temp, this.lastLogonWidth);
    }
  }

  public final int getUserNameWidth() {
    return userNameWidth;
  }

  /**
   * Fires under NAME_WIDTH, whose name string userNameWidth matches this setter's property.
   */
  public final void setUserNameWidth(final int userNameWidth) {
    if (this.userNameWidth != userNameWidth) {
      final int temp = this.userNameWidth;
      this.userNameWidth = userNameWidth;
      firePropertyChange(NAME_WIDTH, temp, this.userNameWidth);
    }
  }

  @Override
  public void load(final Preferences node) {
    // A new PreferencesSupport is built over the node on every call, so the bean keeps no link to
    // any node between calls and can be loaded from different nodes.
    final PreferencesSupport ps = new PreferencesSupport(node);
    ps.readAllProperties(this);
  }

  @Override
  public void save(final Preferences node) {
    // Mirrors load: writeAllProperties receives this bean, so the values held at the moment of the
    // call are the ones handed over for the node.
    final PreferencesSupport ps = new PreferencesSupport(node);
    ps.writeAllProperties(this);
  }
}
