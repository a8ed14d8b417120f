package com.meldavex.rx.session.factory;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.rx.service.node.location.NodeLocation;

import java.security.cert.X509Certificate;

/**
 * As a Service these methods may run in another process. That is why each getter declares
 * InvocationException, including the plain certificate lookups.
 */
public interface ComponentFactory extends Service {
    /**
     * Return the location of the component, for example the insecure java locator location/port.
     *
     * @return the location
     * @throws InvocationException necessary for remote method invocation
     */
    NodeLocation getNodeLocation() throws InvocationException;
    /**
     * Return the certificate that will be associated with the client connection
     *
     * @return the client certificate
     * @throws InvocationException necessary for remote method invocation
     */
    X509Certificate getClientCertificate() throws InvocationException;
    /**
     * Return the root certificate that will be associated with the client connection
     *
     *  @return the root certificate
     * @throws InvocationException necessary for remote method invocation
     */
    X509Certificate getClientRootCertificate() throws InvocationException;
}
