/*
 * Holds the remembered widths of the five session columns in the user pane, each exposed as a
 * bound int property with a default. Each setter fires a change event under its Property constant
 * only when the new width differs from the stored one. load and save pass the whole bean to a
 * PreferencesSupport wrapped around the given Preferences node.
 */
package com.meldavex.rx.xadmin.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.model.prefs.Persistable;

import java.util.prefs.Preferences;

public class UserPanePreferences extends AbstractBean implements Persistable {

  /**
   * The name strings match the fields and getters. These constants belong to this class, apart
   * from the same-named ones in NodePanePreferences.
   */
  public static final Property<UserPanePreferences, Integer> SESSION_NAME_WIDTH =
      Property.get(UserPanePreferences.class, Integer.class, "sessionNameWidth");
  public static final Property<UserPanePreferences, Integer> SESSION_NODE_NAME_WIDTH =
      Property.get(UserPanePreferences.class, Integer.class, "sessionNodeNameWidth");
  public static final Property<UserPanePreferences, Integer> SESSION_STATE_WIDTH =
      Property.get(UserPanePreferences.class, Integer.class, "sessionStateWidth");
  public static final Property<UserPanePreferences, Integer> SESSION_CLIENT_COUNT_WIDTH =
      Property.get(UserPanePreferences.class, Integer.class, "sessionClientCountWidth");
  public static final Property<UserPanePreferences, Integer> SESSION_SERVER_COUNT_WIDTH =
      Property.get(UserPanePreferences.class, Integer.class, "sessionServerCountWidth");

  /**
   * Defaults used until load or a setter replaces them: both name columns at 60, and the three
   * narrower columns at 20.
   */
  private int sessionNameWidth = 60;
  private int sessionNodeNameWidth = 60;
  private int sessionStateWidth = 20;
  private int sessionClientCountWidth = 20;
  private int sessionServerCountWidth = 20;

  public final int getSessionNameWidth() {
    return sessionNameWidth;
  }

  /**
   * The old width is kept before assignment so the event reports both values. The event fires only
   * on a change, for example setSessionNameWidth(60) on a fresh bean is silent, while
   * setSessionNameWidth(75) fires old 60, new 75.
   */
  public final void setSessionNameWidth(final int sessionNameWidth) {
    if (this.sessionNameWidth != sessionNameWidth) {
      final int temp = this.sessionNameWidth;
      this.sessionNameWidth = sessionNameWidth;
      firePropertyChange(SESSION_NAME_WIDTH, temp, this.sessionNameWidth);
    }
  }

  public final int getSessionNodeNameWidth() {
    return sessionNodeNameWidth;
  }

  public final void setSessionNodeNameWidth(final int sessionNodeNameWidth) {
    if (this.sessionNodeNameWidth != sessionNodeNameWidth) {
      final int temp = this.sessionNodeNameWidth;
      this.sessionNodeNameWidth = sessionNodeNameWidth;
      firePropertyChange(SESSION_NODE_NAME_WIDTH, temp, this.sessionNodeNameWidth);
    }
  }

  public final int getSessionClientCountWidth() {
    return sessionClientCountWidth;
  }

  public final void setSessionClientCountWidth(final int sessionClientCountWidth) {
    if (this.sessionClientCountWidth != sessionClientCountWidth) {
      final int temp = this.sessionClientCountWidth;
      this.sessionClientCountWidth = sessionClientCountWidth;
      firePropertyChange(SESSION_CLIENT_COUNT_WIDTH, temp, this.sessionClientCountWidth);
    }
  }

  public final int getSessionServerCountWidth() {
    return sessionServerCountWidth;
  }

  public final void setSessionServerCountWidth(final int sessionServerCountWidth) {
    if (this.sessionServerCountWidth != sessionServerCountWidth) {
      final int temp = this.sessionServerCountWidth;
      this.sessionServerCountWidth = sessionServerCountWidth;
      firePropertyChange(SESSION_SERVER_COUNT_WIDTH, temp, this.sessionServerCountWidth);
    }
  }

  public final int getSessionStateWidth() {
    return sessionStateWidth;
  }

  public final void setSessionStateWidth(final int sessionStateWidth) {
    if (this.sessionStateWidth != sessionStateWidth) {
      final int temp = this.sessionStateWidth;
      this.sessionStateWidth = sessionStateWidth;
      firePropertyChange(SESSION_STATE_WIDTH, temp, this.sessionStateWidth);
    }
  }

  @Override
  public void load(final Preferences node) {
    // A new PreferencesSupport is built over the node on every call, so no node is held between
    // calls.
    final PreferencesSupport ps = new PreferencesSupport(node);
    ps.readAllProperties(this);
  }

  @Override
  public void save(final Preferences node) {
    // Mirrors load: the widths current at the call are what writeAllProperties receives.
    final PreferencesSupport ps = new PreferencesSupport(node);
    ps.writeAllProperties(this);
  }
}
