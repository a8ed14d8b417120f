/*
 * Extends exec connection settings with SSH options: a port, on/off flags, five ordered algorithm
 * lists, a proxy host and port, and a reference to a SOCKS proxy definition. Every option is a
 * plain field with a getter and a setter. Each setter fires a change event with the old and new
 * values only when the value actually changes. Primitive values are compared with != while
 * strings, boxed integers, lists and references go through the inherited equals helper. No call
 * order is required, and the client definition is only passed to the base constructor.
 */
package com.meldavex.rx.xmanager.model.client;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.identifiable.definition.CipherType;
import com.meldavex.rx.identifiable.definition.HostAuthType;
import com.meldavex.rx.identifiable.definition.KexType;
import com.meldavex.rx.identifiable.definition.MacType;
import com.meldavex.rx.identifiable.definition.UserAuthType;
import com.meldavex.rx.xmanager.model.proxies.SocksProxyDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import org.jetbrains.annotations.Nullable;

public class SSHConnectionSettings extends ExecConnectionSettings {
    /**
     * Each property passes this class, the value type and a name matching the field, getter and
     * setter it stands for; setters hand the constant to firePropertyChange as the key of the
     * event.
     */
    public static final Property<SSHConnectionSettings, Integer> PORT =
            Property.get(SSHConnectionSettings.class, Integer.class, "port");
    public static final Property<SSHConnectionSettings, Boolean> X11_FORWARDING_ENABLED =
            Property.get(SSHConnectionSettings.class, Boolean.class, "x11ForwardingEnabled");
    public static final Property<SSHConnectionSettings, Boolean> COMPRESSION_ENABLED =
            Property.get(SSHConnectionSettings.class, Boolean.class, "compressionEnabled");
    /**
     * The class literal is raw because Java class literals cannot carry type arguments, so this
     * argument says only that the value is an OrderableList; the same holds for the other list
     * properties and for SOCKS_PROXY_REF.
     */
    public static final Property<SSHConnectionSettings, OrderableList<Algorithm<KexType>>> KEX_METHODS =
            Property.get(SSHConnectionSettings.class, OrderableList.class, "kexMethods");
    public static final Property<SSHConnectionSettings, OrderableList<Algorithm<UserAuthType>>> USER_AUTH_METHODS =
            Property.get(SSHConnectionSettings.class, OrderableList.class, "userAuthMethods");
    public static final Property<SSHConnectionSettings, OrderableList<Algorithm<CipherType>>> CIPHERS =
            Property.get(SSHConnectionSettings.class, OrderableList.class, "ciphers");
    public static final Property<SSHConnectionSettings, OrderableList<Algorithm<MacType>>> MACS =
            Property.get(SSHConnectionSettings.class, OrderableList.class, "macs");
    public static final Property<SSHConnectionSettings, OrderableList<Algorithm<HostAuthType>>> HOST_AUTH_METHODS =
            Property.get(SSHConnectionSettings.class, OrderableList.class, "hostAuthMethods");
    public static final Property<SSHConnectionSettings, Boolean> ALWAYS_PROMPT_FOR_USER_KEY =
            Property.get(SSHConnectionSettings.class, Boolean.class, "alwaysPromptForUserKey");
    public static final Property<SSHConnectionSettings, Boolean> USE_CERT_FOR_X509_AUTH =
            Property.get(SSHConnectionSettings.class, Boolean.class, "useCertForX509Auth");
    public static final Property<SSHConnectionSettings, Boolean> QUIET_MODE =
            Property.get(SSHConnectionSettings.class, Boolean.class, "quietMode");
    public static final Property<SSHConnectionSettings, Boolean> USE_RWEB_PROXY =
            Property.get(SSHConnectionSettings.class, Boolean.class, "useRwebProxy");
    public static final Property<SSHConnectionSettings, String> RWEB_PROXY_HOST =
            Property.get(SSHConnectionSettings.class, String.class, "rwebProxyHost");
    public static final Property<SSHConnectionSettings, Integer> RWEB_PROXY_PORT =
            Property.get(SSHConnectionSettings.class, Integer.class, "rwebProxyPort");
    public static final Property<SSHConnectionSettings, ModelReference<SocksProxyDefinition>> SOCKS_PROXY_REF =
            Property.get(SSHConnectionSettings.class, ModelReference.class, "socksProxyRef");

    /**
     * Zero until setPort is called; no range is enforced here or in the setter.
     */
    private int port = 0;
    private boolean x11ForwardingEnabled = false;
    private boolean compressionEnabled = false;
    /**
     * Each algorithm list starts empty and is created per instance, so two settings objects never
     * share a list; each is given a string matching its class and field name.
     */
    private OrderableList<Algorithm<KexType>> kexMethods = new MutableIdentityArrayList<>("SSHConnectionSettings.kexMethods");
    private OrderableList<Algorithm<CipherType>> ciphers = new MutableIdentityArrayList<>("SSHConnectionSettings.ciphers");
    private OrderableList<Algorithm<MacType>> macs = new MutableIdentityArrayList<>("SSHConnectionSettings.macs");
    private OrderableList<Algorithm<UserAuthType>> userAuthMethods = new MutableIdentityArrayList<>("SSHConnectionSettings.userAuthMethods");
    private OrderableList<Algorithm<HostAuthType>> hostAuthMethods = new MutableIdentityArrayList<>("SSHConnectionSettings.hostAuthMethods");
    private boolean alwaysPromptForUserKey = false;
    /**
     * The only flag that starts true.
     */
    private boolean useCertForX509Auth = true;
    private boolean quietMode = false;
    private boolean useRwebProxy = false;
    /**
     * The proxy host, proxy port and SOCKS reference start null, so their getters return null
     * until they are set.
     */
    private String rwebProxyHost = null;
    private Integer rwebProxyPort = null;
    private ModelReference<SocksProxyDefinition> socksProxyRef = null;

    /**
     * Unlike the rexec settings, no definition property is forwarded here; all SSH options live in
     * this object's fields.
     */
    public SSHConnectionSettings(ClientDefinition definition) {
        super(definition);
    }

    public final int getPort() {
        return port;
    }

    /**
     * Fires PORT only on a real change; the old value is captured in temp before the assignment so
     * the event can report it.
     */
    public final void setPort(int port) {
        if (this.port != port) {
            final int temp = this.port;
            this.port = port;
            firePropertyChange(PORT, temp, this.port);
        }
    }

    public final boolean isX11ForwardingEnabled() {
        return x11ForwardingEnabled;
    }

    /**
     * Like every boolean setter here, calling it with the current value is a no-op that fires
     * nothing.
     */
    public final void setX11ForwardingEnabled(boolean x11ForwardingEnabled) {
        if (this.x11ForwardingEnabled != x11ForwardingEnabled) {
            final boolean temp = this.x11ForwardingEnabled;
            this.x11ForwardingEnabled = x11ForwardingEnabled;
            firePropertyChange(X11_FORWARDING_ENABLED, temp, this.x11ForwardingEnabled);
        }
    }

    public final boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public final void setCompressionEnabled(boolean compressionEnabled) {
        if (this.compressionEnabled != compressionEnabled) {
            final boolean temp = this.compressionEnabled;
            this.compressionEnabled = compressionEnabled;
            firePropertyChange(COMPRESSION_ENABLED, temp, this.compressionEnabled);
        }
    }

    /**
     * Returns the live list, so adding, removing or reordering its elements in place changes these
     * settings without any event from this class; only setKexMethods fires KEX_METHODS. The other
     * list getters behave the same way.
     */
    public final OrderableList<Algorithm<KexType>> getKexMethods() {
        return kexMethods;
    }

    /**
     * A replacement list that the equals helper judges equal to the current one is not stored, so
     * the old list object stays in place and no event fires.
     */
    public final void setKexMethods(OrderableList<Algorithm<KexType>> kexMethods) {
        if (!equals(this.kexMethods, kexMethods)) {
            final OrderableList<Algorithm<KexType>> temp = this.kexMethods;
            this.kexMethods = kexMethods;
            firePropertyChange(KEX_METHODS, temp, this.kexMethods);
        }
    }

    public final OrderableList<Algorithm<CipherType>> getCiphers() {
        return ciphers;
    }

    public final void setCiphers(OrderableList<Algorithm<CipherType>> ciphers) {
        if (!equals(this.ciphers, ciphers)) {
            final OrderableList<Algorithm<CipherType>> temp = this.ciphers;
            this.ciphers = ciphers;
            firePropertyChange(CIPHERS, temp, this.ciphers);
        }
    }

    public final OrderableList<Algorithm<MacType>> getMacs() {
        return macs;
    }

    public final void setMacs(OrderableList<Algorithm<MacType>> macs) {
        if (!equals(this.macs, macs)) {
            final OrderableList<Algorithm<MacType>> temp = this.macs;
            this.macs = macs;
            firePropertyChange(MACS, temp, this.macs);
        }
    }

    public final OrderableList<Algorithm<UserAuthType>> getUserAuthMethods() {
        return userAuthMethods;
    }

    public final void setUserAuthMethods(OrderableList<Algorithm<UserAuthType>> userAuthMethods) {
        if (!equals(this.userAuthMethods, userAuthMethods)) {
            final OrderableList<Algorithm<UserAuthType>> temp = this.userAuthMethods;
            this.userAuthMethods = userAuthMethods;
            firePropertyChange(USER_AUTH_METHODS, temp, this.userAuthMethods);
        }
    }

    public final OrderableList<Algorithm<HostAuthType>> getHostAuthMethods() {
        return hostAuthMethods;
    }

    /**
     * Replaces the whole list; the equal-list case behaves as in setKexMethods.
     */
    public final void setHostAuthMethods(OrderableList<Algorithm<HostAuthType>> hostAuthMethods) {
        if (!equals(this.hostAuthMethods, hostAuthMethods)) {
            final OrderableList<Algorithm<HostAuthType>> temp = this.hostAuthMethods;
            this.hostAuthMethods = hostAuthMethods;
            firePropertyChange(HOST_AUTH_METHODS, temp, this.hostAuthMethods);
        }
    }

    public final boolean isAlwaysPromptForUserKey() {
        return alwaysPromptForUserKey;
    }

    public final void setAlwaysPromptForUserKey(boolean alwaysPromptForUserKey) {
        if (this.alwaysPromptForUserKey != alwaysPromptForUserKey) {
            final boolean temp = this.alwaysPromptForUserKey;
            this.alwaysPromptForUserKey = alwaysPromptForUserKey;
            firePropertyChange(ALWAYS_PROMPT_FOR_USER_KEY, temp, this.alwaysPromptForUserKey);
        }
    }

    public final boolean isUseCertForX509Auth() {
        return useCertForX509Auth;
    }

    /**
     * Starts true, so the first call that changes it is setUseCertForX509Auth(false).
     */
    public final void setUseCertForX509Auth(boolean useCertForX509Auth) {
        if (this.useCertForX509Auth != useCertForX509Auth) {
            final boolean temp = this.useCertForX509Auth;
            this.useCertForX509Auth = useCertForX509Auth;
            firePropertyChange(USE_CERT_FOR_X509_AUTH, temp, this.useCertForX509Auth);
        }
    }

    public final boolean isQuietMode() {
        return quietMode;
    }

    public final void setQuietMode(boolean quietMode) {
        if (this.quietMode != quietMode) {
            final boolean temp = this.quietMode;
            this.quietMode = quietMode;
            firePropertyChange(QUIET_MODE, temp, this.quietMode);
        }
    }

    /**
     * Only stores the flag; nothing here checks whether a proxy host or port has been set.
     */
    public final boolean isUseRwebProxy() {
        return useRwebProxy;
    }

    public final void setUseRwebProxy(boolean useRwebProxy) {
        if (this.useRwebProxy != useRwebProxy) {
            final boolean temp = this.useRwebProxy;
            this.useRwebProxy = useRwebProxy;
            firePropertyChange(USE_RWEB_PROXY, temp, this.useRwebProxy);
        }
    }

    public final String getRwebProxyHost() {
        return rwebProxyHost;
    }

    public final void setRwebProxyHost(String rwebProxyHost) {
        if (!equals(this.rwebProxyHost, rwebProxyHost)) {
            final String temp = this.rwebProxyHost;
            this.rwebProxyHost = rwebProxyHost;
            firePropertyChange(RWEB_PROXY_HOST, temp, this.rwebProxyHost);
        }
    }

    /**
     * Boxed so it can be null; a null port is a valid stored value.
     */
    public final @Nullable Integer getRwebProxyPort() {
        return rwebProxyPort;
    }

    /**
     * Compared with the equals helper rather than != because != on Integer tests object identity:
     * two separately boxed 8080 values are distinct objects, so with != setting one after the
     * other would fire a change even though the port is the same.
     */
    public final void setRwebProxyPort(Integer rwebProxyPort) {
        if (!equals(this.rwebProxyPort, rwebProxyPort)) {
            final Integer temp = this.rwebProxyPort;
            this.rwebProxyPort = rwebProxyPort;
            firePropertyChange(RWEB_PROXY_PORT, temp, this.rwebProxyPort);
        }
    }

    public final ModelReference<SocksProxyDefinition> getSocksProxyRef() {
        return socksProxyRef;
    }

    /**
     * The reference is stored as given, not copied, and is compared with the equals helper, so
     * passing a different but equal reference keeps the current one and fires nothing.
     */
    public final void setSocksProxyRef(ModelReference<SocksProxyDefinition> socksProxyRef) {
        if (!equals(this.socksProxyRef, socksProxyRef)) {
            final ModelReference<SocksProxyDefinition> temp = this.socksProxyRef;
            this.socksProxyRef = socksProxyRef;
            firePropertyChange(SOCKS_PROXY_REF, temp, this.socksProxyRef);
        }
    }
}
