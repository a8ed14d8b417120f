/*
 * Bean holding the settings of one XDMCP connection: type, host, broadcast address, timeout,
 * default session reference and auto-start flag, each paired with a static Property key. Every
 * setter stores the new value and fires a property change carrying old and new values, but only
 * when the value actually differs, so setting the same value again notifies nobody. equals and
 * hashCode cover all six fields on top of whatever the superclass compares.
 */
package com.meldavex.rx.xmanager.model.xdmcp;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.rx.xmanager.model.IHasDefaultSession;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.reference.NamedReference;
import com.meldavex.rx.xmanager.model.session.SessionDefinition;

import java.util.UUID;

/**
 * XDMCP definition.
 */
public class XDMCPDefinition extends AbstractIdentifiableModel implements IHasDefaultSession {
    /** @see #getXdmcpType() */
    public static final Property<XDMCPDefinition, XDMCPType> XDMCP_TYPE = Property.get(XDMCPDefinition.class,
            XDMCPType.class, "xdmcpType");

    /** @see #getXdmcpHost() */
    public static final Property<XDMCPDefinition, String> XDMCP_HOST = Property.get(XDMCPDefinition.class, String.class,
            "xdmcpHost");

    /** @see #getXdmcpBroadcastAddress() */
    public static final Property<XDMCPDefinition, String> XDMCP_BROADCAST_ADDRESS = Property.get(XDMCPDefinition.class,
            String.class, "xdmcpBroadcastAddress");

    /** @see #getXdmcpTimeout() */
    public static final Property<XDMCPDefinition, Integer> XDMCP_TIMEOUT = Property.get(XDMCPDefinition.class,
            Integer.class, "xdmcpTimeout");

    /** @see #getDefaultSession() */
    public static final Property<XDMCPDefinition, ModelReference<SessionDefinition>> DEFAULT_SESSION = Property
            .get(XDMCPDefinition.class, ModelReference.class, "defaultSession");

    /** @see #isAutoStart() */
    public static final Property<XDMCPDefinition, Boolean> AUTO_START = Property.get(XDMCPDefinition.class,
            Boolean.class, "autoStart");

    /** XDMCP Type. */
    private XDMCPType xdmcpType;

    /** XDMCP Host. */
    private String xdmcpHost;

    /** XDMCP Indirect Broadcast address. */
    private String xdmcpBroadcastAddress;

    /** XDMCP Timeout. */
    private int xdmcpTimeout;

    /** Reference to the default session definition. */
    private ModelReference<SessionDefinition> defaultSession = new NamedReference<>();

    /**
     * Indicates whether the XDMCP connection should be automatically started
     * or not.
     */
    private boolean autoStart;

    /**
     * The superclass gets the id and an empty name. Type defaults to XDMCP_DEFAULT and host to "",
     * while the broadcast address stays null, the timeout 0, auto-start false and the default
     * session a fresh NamedReference.
     */
    public XDMCPDefinition(UUID id) {
        super(id, "");
        xdmcpType = XDMCPType.XDMCP_DEFAULT;
        xdmcpHost = "";
    }

    public final XDMCPType getXdmcpType() {
        return xdmcpType;
    }

    public final void setXdmcpType(XDMCPType type) {
        // Enum constants are compared by identity. The old value is kept in temp so the event can
        // report both sides after the field is overwritten.
        if (xdmcpType != type) {
            XDMCPType temp = xdmcpType;
            xdmcpType = type;
            firePropertyChange(XDMCP_TYPE, temp, xdmcpType);
        }
    }

    public final String getXdmcpHost() {
        return xdmcpHost;
    }

    public final void setXdmcpHost(String host) {
        // The inherited two-argument equals helper decides whether anything changed. When it
        // reports no change, no event is fired.
        if (!equals(xdmcpHost, host)) {
            String temp = xdmcpHost;
            xdmcpHost = host;
            firePropertyChange(XDMCP_HOST, temp, xdmcpHost);
        }
    }

    public final String getXdmcpBroadcastAddress() {
        return xdmcpBroadcastAddress;
    }

    public final void setXdmcpBroadcastAddress(String xdmcpBroadcastAddress) {
        // The parameter shadows the field, hence the this-qualified accesses. The address starts
        // null, so the first change may report null as the old value.
        if (!equals(this.xdmcpBroadcastAddress, xdmcpBroadcastAddress)) {
            String temp = this.xdmcpBroadcastAddress;
            this.xdmcpBroadcastAddress = xdmcpBroadcastAddress;
            firePropertyChange(XDMCP_BROADCAST_ADDRESS, temp, this.xdmcpBroadcastAddress);
        }
    }

    public final int getXdmcpTimeout() {
        return xdmcpTimeout;
    }

    public final void setXdmcpTimeout(int xdmcpTimeout) {
        // A plain primitive comparison. The units of the timeout are not fixed here.
        if (this.xdmcpTimeout != xdmcpTimeout) {
            int temp = this.xdmcpTimeout;
            this.xdmcpTimeout = xdmcpTimeout;
            firePropertyChange(XDMCP_TIMEOUT, temp, this.xdmcpTimeout);
        }
    }

    /** {@inheritDoc} */
    @Override
    public final ModelReference<SessionDefinition> getDefaultSession() {
        return defaultSession;
    }

    /** {@inheritDoc} */
    @Override
    public final void setDefaultSession(ModelReference<SessionDefinition> defaultSession) {
        // The stored reference is replaced as a whole, and listeners get the previous reference
        // object as the old value.
        if (!equals(this.defaultSession, defaultSession)) {
            ModelReference<SessionDefinition> temp = this.defaultSession;
            this.defaultSession = defaultSession;
            firePropertyChange(DEFAULT_SESSION, temp, this.defaultSession);
        }
    }

    public final boolean isAutoStart() {
        return autoStart;
    }

    public final void setAutoStart(boolean autoStart) {
        // Same store-then-fire pattern: only a real flip of the flag produces an AUTO_START event.
        if (this.autoStart != autoStart) {
            boolean temp = this.autoStart;
            this.autoStart = autoStart;
            firePropertyChange(AUTO_START, temp, this.autoStart);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact same class means a subclass instance never equals a plain
        // XDMCPDefinition, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Fields held by the superclass are checked first by its own equals.
        if (!super.equals(o)) {
            return false;
        }

        XDMCPDefinition that = (XDMCPDefinition) o;

        // Cheap primitive and enum checks run before the string and reference comparisons.
        if (xdmcpTimeout != that.xdmcpTimeout) {
            return false;
        }
        if (xdmcpType != that.xdmcpType) {
            return false;
        }
        if (autoStart != that.autoStart) {
            return false;
        }
        // This comparison is null-safe: two null addresses count as equal, and a null never equals
        // a non-null one.
        if (xdmcpBroadcastAddress != null ? !xdmcpBroadcastAddress.equals(that.xdmcpBroadcastAddress)
                : that.xdmcpBroadcastAddress != null) {
            return false;
        }
        if (xdmcpHost != null ? !xdmcpHost.equals(that.xdmcpHost) : that.xdmcpHost != null) {
            return false;
        }
        if (defaultSession != null ? !defaultSession.equals(that.defaultSession) : that.defaultSession != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies the running value by 31 and adds the next field's hash, in the same
        // field set that equals compares, so equal objects hash alike. For example, if result is r
        // before the last step, autoStart true gives 31*r+1 and false gives 31*r.
        result = 31 * result + xdmcpType.hashCode();
        result = 31 * result + (xdmcpHost != null ? xdmcpHost.hashCode() : 0);
        result = 31 * result + (xdmcpBroadcastAddress != null ? xdmcpBroadcastAddress.hashCode() : 0);
        result = 31 * result + xdmcpTimeout;
        result = 31 * result + (defaultSession != null ? defaultSession.hashCode() : 0);
        result = 31 * result + (autoStart ? 1 : 0);
        return result;
    }
}
