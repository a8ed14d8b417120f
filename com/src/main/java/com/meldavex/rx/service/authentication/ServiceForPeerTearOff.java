/*
 * Server-side ServiceForPeer that logs each incoming request and hands it straight to the
 * RXService. create also calls export, which the constructor does not.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.rx.service.RXService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ServiceForPeerTearOff extends AbstractTearOff implements ServiceForPeer {
    private static final Logger logger = LogManager.getLogger();

    private final RXService service;

    @NotNull
    public static ServiceForPeerTearOff create(RXService service) {
        // Exported before it is returned, so the instance can be handed out as a remote service at
        // once.
        final ServiceForPeerTearOff serviceForAdmin = new ServiceForPeerTearOff(service);
        serviceForAdmin.export();
        return serviceForAdmin;
    }


    public ServiceForPeerTearOff(RXService service) {
        this.service = service;
    }

    @Override
    public void reload() {
        logger.info("Reload request received via ServiceForPeer");
        service.reload();
    }

    @Override
    public void shutdown() {
        logger.info("Shutdown request received via ServiceForPeer");
        service.shutdown();
    }

    @Override
    public void restart(String processAddress) throws RXException {
        // The address is logged through a placeholder and passed on to the service unchanged.
        logger.info("Restart request for service process at address {} received via ServiceForPeer", processAddress);
        service.restart(processAddress);
    }
}
