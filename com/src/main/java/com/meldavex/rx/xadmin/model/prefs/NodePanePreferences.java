/*
 * Holds the remembered layout of the node pane: widths for four connector columns and five session
 * columns, plus the size of one dialog, each exposed as a bound property. Each setter stores a new
 * value and fires a change event under its Property constant only when the value actually differs.
 * load and save delegate the whole bean to a PreferencesSupport built over the supplied
 * Preferences node. Until load runs or a setter is called, the field defaults below apply.
 */
package com.meldavex.rx.xadmin.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;
import com.meldavex.rx.xmanager.model.prefs.Persistable;

import java.awt.Dimension;
import java.util.prefs.Preferences;

public class NodePanePreferences extends AbstractBean implements Persistable {

  /**
   * Each constant ties this bean class, a value type and a name string that matches the field and
   * getter. The setters pass these constants to firePropertyChange. Session constants here are
   * distinct objects from the same-named ones in UserPanePreferences because they are built for a
   * different class.
   */
  public static final Property<NodePanePreferences, Integer> CONNECTOR_NAME_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "connectorNameWidth");
  public static final Property<NodePanePreferences, Integer> CONNECTOR_IP_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "connectorIpWidth");
  public static final Property<NodePanePreferences, Integer> CONNECTOR_COMPRESSION_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "connectorCompressionWidth");
  public static final Property<NodePanePreferences, Integer> CONNECTOR_CLIENT_COUNT_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "connectorClientCountWidth");

  public static final Property<NodePanePreferences, Integer> SESSION_NAME_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "sessionNameWidth");
  public static final Property<NodePanePreferences, Integer> SESSION_OWNER_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "sessionOwnerWidth");
  public static final Property<NodePanePreferences, Integer> SESSION_STATE_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "sessionStateWidth");
  public static final Property<NodePanePreferences, Integer> SESSION_CLIENT_COUNT_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "sessionClientCountWidth");
  public static final Property<NodePanePreferences, Integer> SESSION_SERVER_COUNT_WIDTH =
      Property.get(NodePanePreferences.class, Integer.class, "sessionServerCountWidth");
  /**
   * The one non-integer property of this bean, compared in its setter through the inherited equals
   * helper instead of with !=.
   */
  public static final Property<NodePanePreferences, Dimension> ADD_NODE_DIALOG_SIZE =
      Property.get(NodePanePreferences.class, Dimension.class, "addNodeDialogSize");

  /**
   * Static, so every bean of this class starts addNodeDialogSize on this same mutable instance.
   * The getter returns that reference, so changing its width or height through a returned object
   * affects every bean still holding it.
   */
  private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(0, 0);

  /**
   * Connector column defaults. The IP column starts widest at 100, and the compression and client
   * count columns start at 20.
   */
  private int connectorNameWidth = 60;
  private int connectorIpWidth = 100;
  private int connectorCompressionWidth = 20;
  private int connectorClientCountWidth = 20;

  /**
   * Session column defaults: name and owner at 60, and the three narrow columns at 20.
   */
  private int sessionNameWidth = 60;
  private int sessionOwnerWidth = 60;
  private int sessionStateWidth = 20;
  private int sessionClientCountWidth = 20;
  private int sessionServerCountWidth = 20;

  private Dimension addNodeDialogSize = DEFAULT_DIALOG_SIZE;

  public final int getConnectorIpWidth() {
    return connectorIpWidth;
  }

  /**
   * Guarded setter pattern used by every int property below. The old value is saved before
   * assignment so the event can report it. On a fresh bean, setConnectorIpWidth(100) fires
   * nothing, while setConnectorIpWidth(140) stores 140 and fires old 100, new 140.
   */
  public final void setConnectorIpWidth(final int connectorIpWidth) {
    if (this.connectorIpWidth != connectorIpWidth) {
      final int temp = this.connectorIpWidth;
      this.connectorIpWidth = connectorIpWidth;
      firePropertyChange(CONNECTOR_IP_WIDTH, temp, this.connectorIpWidth);
    }
  }

  public final int getConnectorCompressionWidth() {
    return connectorCompressionWidth;
  }

  public final void setConnectorCompressionWidth(final int connectorCompressionWidth) {
    if (this.connectorCompressionWidth != connectorCompressionWidth) {
      final int temp = this.connectorCompressionWidth;
      this.connectorCompressionWidth = connectorCompressionWidth;
      firePropertyChange(CONNECTOR_COMPRESSION_WIDTH, temp, this.connectorCompressionWidth);
    }
  }

  public final int getConnectorNameWidth() {
    return connectorNameWidth;
  }

  public final void setConnectorNameWidth(final int connectorNameWidth) {
    if (this.connectorNameWidth != connectorNameWidth) {
      final int temp = this.connectorNameWidth;
      this.connectorNameWidth = connectorNameWidth;
      firePropertyChange(CONNECTOR_NAME_WIDTH, temp, this.connectorNameWidth);
    }
  }

  public final int getConnectorClientCountWidth() {
    return connectorClientCountWidth;
  }

  public final void setConnectorClientCountWidth(final int connectorClientCountWidth) {
    if (this.connectorClientCountWidth != connectorClientCountWidth) {
      final int temp = this.connectorClientCountWidth;
      this.connectorClientCountWidth = connectorClientCountWidth;
      firePropertyChange(CONNECTOR_CLIENT_COUNT_WIDTH, temp, this.connectorClientCountWidth);
    }
  }

  public final int getSessionNameWidth() {
    return sessionNameWidth;
  }

  public final void setSessionNameWidth(final int sessionNameWidth) {
    if (this.sessionNameWidth != sessionNameWidth) {
      final int temp = this.sessionNameWidth;
      this.sessionNameWidth = sessionNameWidth;
      firePropertyChange(SESSION_NAME_WIDTH, temp, this.sessionNameWidth);
    }
  }

  public final int getSessionOwnerWidth() {
    return sessionOwnerWidth;
  }

  public final void setSessionOwnerWidth(final int sessionOwnerWidth) {
    if (this.sessionOwnerWidth != sessionOwnerWidth) {
      final int temp = this.sessionOwnerWidth;
      this.sessionOwnerWidth = sessionOwnerWidth;
      firePropertyChange(SESSION_OWNER_WIDTH, temp, this.sessionOwnerWidth);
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


  public final Dimension getAddNodeDialogSize() {
    return addNodeDialogSize;
  }

  public final void setAddNodeDialogSize(final Dimension addNodeDialogSize) {
    // Equality goes through the inherited equals helper rather than by reference. The given
    // Dimension is stored as is, so the bean and the caller share one object.
    if (!equals(this.addNodeDialogSize, addNodeDialogSize)) {
      final Dimension temp = this.addNodeDialogSize;
      this.addNodeDialogSize = addNodeDialogSize;
      firePropertyChange(ADD_NODE_DIALOG_SIZE, temp, this.addNodeDialogSize);
    }
  }

  @Override
  public void load(final Preferences node) {
    // Builds a new PreferencesSupport over the node for this call only and lets readAllProperties
    // work on this bean. Values read this way go through the same bean.
    final PreferencesSupport ps = new PreferencesSupport(node);
    ps.readAllProperties(this);
  }

  @Override
  public void save(final Preferences node) {
    // Mirrors load: the values held when save is called are what writeAllProperties receives for
    // the node.
    final PreferencesSupport ps = new PreferencesSupport(node);
    ps.writeAllProperties(this);
  }
}
