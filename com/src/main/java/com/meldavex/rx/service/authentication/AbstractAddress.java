/*
 * Wraps a ServiceAddress and answers host, port, service id and transport address by delegating to
 * it. Subclasses supply create() so that getCanonicalAddress can rebuild an instance of their own
 * type around a resolved host name. They may also override the two parameter hooks to add
 * parameters that are merged into the printed full and abbreviated forms. The default scheme,
 * port, path and service id are used only when formatting the abbreviated string. Equality depends
 * only on the concrete class and the wrapped ServiceAddress.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.rmi2.ServiceAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extend this class to create an Address of your own.
 */
public abstract class AbstractAddress implements Address {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Only this field takes part in equals and hashCode.
     */
    @NotNull
    private final ServiceAddress serviceAddress;
    /**
     * These defaults are used only by getAbbreviatedAddress, passed to the four-argument toString,
     * and never affect equality.
     */
    @OmitFromEqualsAndHashCode
    private final String defaultScheme;
    @OmitFromEqualsAndHashCode
    private final int defaultPort;
    @OmitFromEqualsAndHashCode
    private final String defaultPath;
    @OmitFromEqualsAndHashCode
    private final int defaultServiceId;

    protected AbstractAddress(@NotNull ServiceAddress serviceAddress, String defaultScheme,
                              int defaultPort, String defaultPath, int defaultServiceId) {
        this.serviceAddress = serviceAddress;
        this.defaultScheme = defaultScheme;
        this.defaultPort = defaultPort;
        this.defaultPath = defaultPath;
        this.defaultServiceId = defaultServiceId;
    }

    @Override
    @NotNull
    public final ServiceAddress getServiceAddress() {
        return serviceAddress;
    }

    @Override
    public String getHost() {
        return serviceAddress.getHost();
    }

    @Override
    public int getPort() {
        return serviceAddress.getPort();
    }

    @Override
    public final int getServiceId() {
        return serviceAddress.getServiceId();
    }

    @Override
    public final NioAddress getTransportAddress() {
        return serviceAddress.getTransportAddress();
    }

    @Override
    public Address getCanonicalAddress() {
        String host = getTransportAddress().getHost();
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            String canonicalHostName;
            if (inetAddress.isLoopbackAddress()) canonicalHostName = "localhost";
            else canonicalHostName = inetAddress.getCanonicalHostName();
            // If the name is already canonical, the same instance is returned and no new object is
            // built.
            if (canonicalHostName.equals(host)) return this;

            // Only the host is replaced; scheme, port, path, parameters and service id are carried
            // over unchanged.
            NioAddress nioAddress = getTransportAddress();
            NioAddress canonicalNioAddress = NioAddress.getInstance(
                nioAddress.getScheme(), canonicalHostName, nioAddress.getPort(),
                nioAddress.getPath(), nioAddress.getParameters());
            ServiceAddress canonicalServiceAddress = ServiceAddress.getInstance(canonicalNioAddress,
                getServiceId());
            return create(canonicalServiceAddress);
        } catch (UnknownHostException e) {
            logger.warn("Unable to resolve host name: " + host);
            return this;
        }
    }

    /**
     * Rebuilds an address of the subclass's own type around the given ServiceAddress;
     * getCanonicalAddress relies on it.
     */
    protected abstract Address create(ServiceAddress serviceAddress);

    /**
     * Hook for extra parameters shown in the full address; the default adds none.
     */
    protected Map<String, String> getFullParameters() {
        return Collections.emptyMap();
    }

    /**
     * Defaults to the full parameter set; override it to show fewer parameters in the abbreviated
     * form.
     */
    protected Map<String, String> getAbbreviatedParameters() {
        return getFullParameters();
    }

    /**
     * Returns the wrapped address as is when there are no extra parameters. Otherwise it builds a
     * copy with merged parameters, so address parameters {a=1,b=2} with transport parameters {b=3}
     * yield {a=1,b=3}.
     */
    private ServiceAddress getServiceAddressWithParameters(Map<String, String> addressParameters) {
        if (!addressParameters.isEmpty()) {
            // Merge into a new map; transport parameters take precedence over the address parameters.
            Map<String, String> transportParameters = serviceAddress.getTransportAddress().getParameters();
            Map<String, String> allParameters = new HashMap<String, String>();
            allParameters.putAll(addressParameters);
            allParameters.putAll(transportParameters);

            return ServiceAddress.getInstance(
                NioAddress.getInstance(
                    serviceAddress.getTransportAddress().getScheme(),
                    serviceAddress.getTransportAddress().getHost(),
                    serviceAddress.getTransportAddress().getPort(),
                    serviceAddress.getTransportAddress().getPath(),
                    allParameters),
                serviceAddress.getServiceId());
        }
        else return serviceAddress;
    }

    /**
     * This is the full-length address, including any parameters.
     * @see #getAbbreviatedAddress()
     */
    @Override
    public final String getFullAddress() {
        return getServiceAddressWithParameters(getFullParameters()).toString();
    }

    /**
     * This is a prettier, abbreviated version of the full address.
     * @see #getFullAddress()
     */
    @Override
    public final String getAbbreviatedAddress() {
        // Uses the same merge as the full form, but with the abbreviated parameters and the class
        // defaults handed to the four-argument toString.
        return getServiceAddressWithParameters(getAbbreviatedParameters()).
            toString(
                defaultScheme,
                defaultPort,
                defaultPath,
                defaultServiceId);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires an exact class match, so two different subclasses wrapping the same
        // ServiceAddress are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractAddress that = (AbstractAddress) o;
        return serviceAddress.equals(that.serviceAddress);
    }

    @Override
    public int hashCode() {
        return serviceAddress.hashCode();
    }

    @Override
    public final String toString() {
        // toString is final and always gives the full address, including parameters.
        return getFullAddress();
    }
}
