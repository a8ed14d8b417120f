/*
 * Holds the network security options of a server configuration as an observable bean. Each option
 * is a private field with a getter and a setter. Every setter except the one for the editable flag
 * raises a property change event through the inherited firePropertyChange, keyed by one of the
 * static Property descriptors. Changes that do not alter the stored value raise no event. Equality
 * and hashing cover six of the seven fields and leave out the editable flag.
 */
package com.meldavex.rx.xmanager.model.server;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Configuration of network security.
 */
public class NetworkSecuritySettings extends AbstractBean
{
    /**
     * Each descriptor binds this class, a value type and a name string that matches the backing
     * field name. Setters pass the descriptor to firePropertyChange so listeners can tell which
     * option changed.
     */
    public static final Property<NetworkSecuritySettings,Boolean> REMOTE_CONNECT_ENABLED =
            Property.get(NetworkSecuritySettings.class,Boolean.class,"remoteConnectEnabled");
    public static final Property<NetworkSecuritySettings,Boolean> REMOTE_CONNECT_EDITABLE =
            Property.get(NetworkSecuritySettings.class,Boolean.class,"remoteConnectEditable");
    public static final Property<NetworkSecuritySettings,Boolean> KEEP_ALIVES_ENABLED =
            Property.get(NetworkSecuritySettings.class,Boolean.class,"keepAlivesEnabled");
    public static final Property<NetworkSecuritySettings,Boolean> HOST_AUTH_ENABLED =
            Property.get(NetworkSecuritySettings.class,Boolean.class,"hostAuthEnabled");
    public static final Property<NetworkSecuritySettings,String> AUTHORIZED_HOSTS =
            Property.get(NetworkSecuritySettings.class,String.class,"authorizedHosts");
    public static final Property<NetworkSecuritySettings,Boolean> USER_AUTH_ENABLED =
            Property.get(NetworkSecuritySettings.class,Boolean.class,"userAuthEnabled");
    public static final Property<NetworkSecuritySettings,Integer> USER_AUTH_TIMEOUT =
            Property.get(NetworkSecuritySettings.class,Integer.class,"userAuthTimeout");

    /**
     * Defaults: remote connect, keep-alives, host auth and user auth are off, editing of remote
     * connect is allowed, the host list is empty and the timeout is 300.
     */
    private boolean remoteConnectEnabled = false;
    private boolean remoteConnectEditable = true;
    private boolean keepAlivesEnabled = false;
    private boolean hostAuthEnabled = false;
    /**
     * Starts as an empty string, but the setter accepts any value, so equals and hashCode check
     * this field for null.
     */
    private String authorizedHosts = "";
    /**
     * Has no initializer, so it starts at the Java default of false.
     */
    private boolean userAuthEnabled;
    /**
     * The setter has no range check, so zero or negative values are stored as given.
     */
    private int userAuthTimeout = 300;


    public final boolean isRemoteConnectEnabled()
    {
        return remoteConnectEnabled;
    }

    public final void setRemoteConnectEnabled(boolean val)
    {
        // Raising the event only on a real change keeps listeners from seeing no-op updates. The
        // old value is read before assignment so the event carries both states.
        if (this.remoteConnectEnabled != val) {
            boolean old = this.remoteConnectEnabled;
            this.remoteConnectEnabled = val;
            firePropertyChange(REMOTE_CONNECT_ENABLED, old, this.remoteConnectEnabled);
        }
    }

    public final boolean isKeepAlivesEnabled()
    {
        return keepAlivesEnabled;
    }

    public final void setKeepAlivesEnabled(boolean val)
    {
        if (this.keepAlivesEnabled != val) {
            boolean old = this.keepAlivesEnabled;
            this.keepAlivesEnabled = val;
            firePropertyChange(KEEP_ALIVES_ENABLED, old, this.keepAlivesEnabled);
        }
    }

    public final boolean isHostAuthEnabled()
    {
        return hostAuthEnabled;
    }

    public final void setHostAuthEnabled(boolean val)
    {
        if (this.hostAuthEnabled != val) {
            boolean old = this.hostAuthEnabled;
            this.hostAuthEnabled = val;
            firePropertyChange(HOST_AUTH_ENABLED, old, this.hostAuthEnabled);
        }
    }

    public final String getAuthorizedHosts()
    {
        return authorizedHosts;
    }

    public final void setAuthorizedHosts(String val)
    {
        // Uses the two-argument equals helper inherited from AbstractBean, not the one-argument
        // override below.
        if (!equals(this.authorizedHosts, val)) {
            String old = this.authorizedHosts;
            this.authorizedHosts = val;
            firePropertyChange(AUTHORIZED_HOSTS, old, this.authorizedHosts);
        }
    }

    public final boolean isUserAuthEnabled()
    {
        return userAuthEnabled;
    }

    public final void setUserAuthEnabled(boolean val)
    {
        if (this.userAuthEnabled != val) {
            boolean old = this.userAuthEnabled;
            this.userAuthEnabled = val;
            firePropertyChange(USER_AUTH_ENABLED, old, this.userAuthEnabled);
        }
    }

    public final int getUserAuthTimeout()
    {
        return userAuthTimeout;
    }

    public final void setUserAuthTimeout(int val)
    {
        if (this.userAuthTimeout != val) {
            int old = this.userAuthTimeout;
            this.userAuthTimeout = val;
            firePropertyChange(USER_AUTH_TIMEOUT, old, this.userAuthTimeout);
        }
    }

    public boolean isRemoteConnectEditable() {
        return remoteConnectEditable;
    }

    /**
     * Assigns the field directly and raises no property change, so bound listeners are not told of
     * this flag.
     */
    public void setRemoteConnectEditable(boolean remoteConnectEditable) {
        this.remoteConnectEditable = remoteConnectEditable;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        // The getClass comparison means an instance of a subclass never equals an instance of this
        // class, even with the same field values.
        if (obj == null || getClass() != obj.getClass()) return false;

        NetworkSecuritySettings that = (NetworkSecuritySettings) obj;

        // The authorizedHosts term is true when both are null or both hold equal strings.
        // remoteConnectEditable takes no part, so two instances that differ only in that flag are
        // equal.
        return hostAuthEnabled == that.hostAuthEnabled &&
                keepAlivesEnabled == that.keepAlivesEnabled &&
                remoteConnectEnabled == that.remoteConnectEnabled &&
                 !(authorizedHosts != null ? !authorizedHosts.equals(that.authorizedHosts) : that.authorizedHosts != null) &&
                userAuthEnabled == that.userAuthEnabled &&
                userAuthTimeout == that.userAuthTimeout;

    }

    @Override
    public int hashCode() {
        // With all defaults every boolean adds 0 and the empty host string hashes to 0, so the
        // chain ends at 31*0 + 300 = 300.
        int result = (remoteConnectEnabled ? 1 : 0);
        result = 31 * result + (keepAlivesEnabled ? 1 : 0);
        result = 31 * result + (hostAuthEnabled ? 1 : 0);
        result = 31 * result + (authorizedHosts != null ? authorizedHosts.hashCode() : 0);
        result = 31 * result + (userAuthEnabled ? 1 : 0);
        result = 31 * result + userAuthTimeout;
        return result;
    }
}
