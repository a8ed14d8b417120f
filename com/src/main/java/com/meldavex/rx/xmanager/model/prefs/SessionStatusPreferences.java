/*
 * Keeps column widths for two status tables and the size of a dialog as bound bean properties, ten
 * int widths and one Dimension. Each setter stores the new value and fires a property change event
 * carrying the old and new values, but only when they differ; the int setters compare with != and
 * the Dimension setter uses the inherited equals helper. load and save give the whole bean to a
 * PreferencesSupport around the given node. Fields start at fixed defaults that stay in effect
 * until load replaces them.
 */
package com.meldavex.rx.xmanager.model.prefs;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bindext.PreferencesSupport;

import java.awt.Dimension;
import java.util.prefs.Preferences;

/**
 * Preferences used to store default widths of the server and connector table columns on the
 * Session Status window, and the size of the add users dialog.
 */
@SuppressWarnings("WeakerAccess")
public class SessionStatusPreferences extends AbstractBean implements Persistable
{
    /**
     * Each descriptor names a property whose string matches its field and get/set accessors, so a
     * rename must change all of them together.
     */
    public static final Property<SessionStatusPreferences, Integer> CONNECTOR_NODE_NAME_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "connectorNodeNameWidth");

    public static final Property<SessionStatusPreferences, Integer> CONNECTOR_IP_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "connectorIpWidth");

    public static final Property<SessionStatusPreferences, Integer> CONNECTOR_COMPRESSION_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "connectorCompressionWidth");

    public static final Property<SessionStatusPreferences, Integer> CONNECTOR_CLIENT_COUNT_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "connectorClientCountWidth");

    public static final Property<SessionStatusPreferences, Integer> SERVER_HOST_NAME_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "serverHostNameWidth");

    public static final Property<SessionStatusPreferences, Integer> SERVER_USER_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "serverUserWidth");

    public static final Property<SessionStatusPreferences, Integer>  SERVER_COMPRESSION_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "serverCompressionWidth");

    public static final Property<SessionStatusPreferences, Integer>  SERVER_INPUT_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "serverInputWidth");

    public static final Property<SessionStatusPreferences, Integer>  SERVER_LATENCY_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "serverLatencyWidth");

    public static final Property<SessionStatusPreferences, Integer>  SERVER_BANDWIDTH_WIDTH =
            Property.get(SessionStatusPreferences.class, Integer.class, "serverBandwidthWidth");

    /**
     * The only non-integer property; its setter compares by value instead of by reference.
     */
    public static final Property<SessionStatusPreferences, Dimension>  ADD_USERS_DIALOG_SIZE =
            Property.get(SessionStatusPreferences.class, Dimension.class, "addUsersDialogSize");

    /**
     * One static Dimension shared by every instance as the starting dialog size; because
     * getAddUsersDialogSize returns the stored reference, changing the returned object in place
     * would change this shared value for every instance, so callers should pass a new Dimension to
     * the setter instead.
     */
    private static final Dimension DEFAULT_DIALOG_SIZE = new Dimension(0, 0);

    /**
     * Default widths in pixels-style units before any load: name, host and user columns 60, IP
     * 100, latency and bandwidth 40, and the compression, client count and input columns 20.
     */
    private int connectorNodeNameWidth = 60;

    private int connectorIpWidth = 100;

    private int connectorCompressionWidth = 20;

    private int connectorClientCountWidth = 20;

    private int serverHostNameWidth = 60;

    private int serverUserWidth = 60;

    private int serverCompressionWidth = 20;

    private int serverInputWidth = 20;

    private int serverLatencyWidth = 40;

    private int serverBandwidthWidth = 40;

    /**
     * Starts as the shared zero-by-zero default until load or the setter replaces it.
     */
    private Dimension addUsersDialogSize = DEFAULT_DIALOG_SIZE;

    public final int getConnectorIpWidth()
    {
        return connectorIpWidth;
    }

    /**
     * All the int setters share one shape: skip if unchanged, keep the old value, assign, then
     * fire. For example, setting 100 to 120 fires 100 to 120, and setting 120 again fires nothing.
     */
    public final void setConnectorIpWidth(int connectorIpWidth)
    {
        if (this.connectorIpWidth != connectorIpWidth)
        {
            int temp = this.connectorIpWidth;
            this.connectorIpWidth = connectorIpWidth;
            firePropertyChange(CONNECTOR_IP_WIDTH, temp, this.connectorIpWidth);
        }
    }

    public final int getConnectorCompressionWidth()
    {
        return connectorCompressionWidth;
    }

    public final void setConnectorCompressionWidth(int connectorCompressionWidth)
    {
        if (this.connectorCompressionWidth != connectorCompressionWidth)
        {
            int temp = this.connectorCompressionWidth;
            this.connectorCompressionWidth = connectorCompressionWidth;
            firePropertyChange(CONNECTOR_COMPRESSION_WIDTH, temp, this.connectorCompressionWidth);
        }
    }

    public final int getConnectorNodeNameWidth()
    {
        return connectorNodeNameWidth;
    }

    public final void setConnectorNodeNameWidth(int connectorNodeNameWidth)
    {
        if (this.connectorNodeNameWidth != connectorNodeNameWidth)
        {
            int temp = this.connectorNodeNameWidth;
            this.connectorNodeNameWidth = connectorNodeNameWidth;
            firePropertyChange(CONNECTOR_NODE_NAME_WIDTH, temp, this.connectorNodeNameWidth);
        }
    }

    public final int getConnectorClientCountWidth()
    {
        return connectorClientCountWidth;
    }

    public final void setConnectorClientCountWidth(int connectorClientCountWidth)
    {
        if (this.connectorClientCountWidth != connectorClientCountWidth)
        {
            int temp = this.connectorClientCountWidth;
            this.connectorClientCountWidth = connectorClientCountWidth;
            firePropertyChange(CONNECTOR_CLIENT_COUNT_WIDTH, temp, this.connectorClientCountWidth);
        }
    }

    public final int getServerHostNameWidth()
    {
        return serverHostNameWidth;
    }

    public final void setServerHostNameWidth(int serverHostNameWidth)
    {
        if (this.serverHostNameWidth != serverHostNameWidth)
        {
            int temp = this.serverHostNameWidth;
            this.serverHostNameWidth = serverHostNameWidth;
            firePropertyChange(SERVER_HOST_NAME_WIDTH, temp, this.serverHostNameWidth);
        }
    }

    public final int getServerUserWidth()
    {
        return serverUserWidth;
    }

    public final void setServerUserWidth(int serverUserWidth)
    {
        if (this.serverUserWidth != serverUserWidth)
        {
            int temp = this.serverUserWidth;
            this.serverUserWidth = serverUserWidth;
            firePropertyChange(SERVER_USER_WIDTH, temp, this.serverUserWidth);
        }
    }

    public final int getServerInputWidth()
    {
        return serverInputWidth;
    }

    public final void setServerInputWidth(int serverInputWidth)
    {
        if (this.serverInputWidth != serverInputWidth)
        {
            int temp = this.serverInputWidth;
            this.serverInputWidth = serverInputWidth;
            firePropertyChange(SERVER_INPUT_WIDTH, temp, this.serverInputWidth);
        }
    }

    public final int getServerCompressionWidth()
    {
        return serverCompressionWidth;
    }

    public final void setServerCompressionWidth(int serverCompressionWidth)
    {
        if (this.serverCompressionWidth != serverCompressionWidth)
        {
            int temp = this.serverCompressionWidth;
            this.serverCompressionWidth = serverCompressionWidth;
            firePropertyChange(SERVER_COMPRESSION_WIDTH, temp, this.serverCompressionWidth);
        }
    }

    public final int getServerLatencyWidth()
    {
        return serverLatencyWidth;
    }

    public final void setServerLatencyWidth(int serverLatencyWidth)
    {
        if (this.serverLatencyWidth != serverLatencyWidth)
        {
            int temp = this.serverLatencyWidth;
            this.serverLatencyWidth = serverLatencyWidth;
            firePropertyChange(SERVER_LATENCY_WIDTH, temp, this.serverLatencyWidth);
        }
    }

    public final int getServerBandwidthWidth()
    {
        return serverBandwidthWidth;
    }

    public final void setServerBandwidthWidth(int serverBandwidthWidth)
    {
        if (this.serverBandwidthWidth != serverBandwidthWidth)
        {
            int temp = this.serverBandwidthWidth;
            this.serverBandwidthWidth = serverBandwidthWidth;
            firePropertyChange(SERVER_BANDWIDTH_WIDTH, temp, this.serverBandwidthWidth);
        }
    }

    /**
     * Returns the stored Dimension itself, not a copy.
     */
    public final Dimension getAddUsersDialogSize()
    {
        return addUsersDialogSize;
    }

    /**
     * Unlike the int setters, this one keeps the reference it is given, so a later change to that
     * Dimension by the caller changes the stored size without firing any event.
     */
    public final void setAddUsersDialogSize(Dimension addUsersDialogSize)
    {
        // A value comparison, so a new Dimension with the same width and height as the stored one
        // fires no event.
        if (!equals(this.addUsersDialogSize, addUsersDialogSize))
        {
            Dimension temp = this.addUsersDialogSize;
            this.addUsersDialogSize = addUsersDialogSize;
            firePropertyChange(ADD_USERS_DIALOG_SIZE, temp, this.addUsersDialogSize);
        }
    }

    /**
     * Reads every property through a PreferencesSupport created for this call and passed this
     * bean.
     */
    @Override
    public void load(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.readAllProperties(this);
    }

    /**
     * Writes the same set of properties that load reads.
     */
    @Override
    public void save(Preferences node)
    {
        PreferencesSupport ps = new PreferencesSupport(node);
        ps.writeAllProperties(this);
    }
}
