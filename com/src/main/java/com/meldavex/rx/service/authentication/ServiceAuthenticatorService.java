/*
 * Server-side authenticator for an RXService. It is built from an endpoint reference, a requested
 * service id and the service's cookie, which is read once in the constructor and passed to the
 * base class. On each peer login it creates and exports a new ServiceForPeerTearOff wrapping the
 * service.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.ipc.ProcessAuthenticatorService;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.service.RXService;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This adapter class facilitates creating an implementation ServiceAuthenticator
 */
public class ServiceAuthenticatorService extends ProcessAuthenticatorService<ServiceForPeer>
    implements ServiceAuthenticator
{
    private static final Logger logger = LogManager.getLogger();

    private final RXService service;

    /**
     * This factory takes a concrete InvocationServer reference, while the constructor accepts any
     * InvocationEndPoint reference.
     */
    @NotNull
    public static ServiceAuthenticatorService create(
        StatefulReference<InvocationServer> endPointRef,
        int serviceId,
        RXService service)
    {
        return new ServiceAuthenticatorService(endPointRef, serviceId, service);
    }


    public ServiceAuthenticatorService(
        StatefulReference<? extends InvocationEndPoint> endPointRef,
        int requestedServiceId,
        RXService service)
    {
        super(logger, endPointRef, requestedServiceId, service.getCookie());
        this.service = service;
    }

    /**
     * Delegates to the base class, which may throw NotRunningException.
     */
    @Override
    public int getServiceId() throws NotRunningException {
        return super.getServiceId();
    }

    /**
     * Each peer login gets its own newly exported tear-off; nothing is cached between logins.
     */
    @Override
    protected ServiceForPeer loginAsPeer() {
        return ServiceForPeerTearOff.create(service);
    }
}
