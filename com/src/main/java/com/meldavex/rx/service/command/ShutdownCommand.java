/*
 * Stops the running service process by connecting to it and calling shutdown. Unlike reload and
 * restart, executeImpl does not repeat the security initialization. Exit codes are 12 when the
 * address lookup fails, 11 when no service is running, 14 when connecting or the shutdown call
 * fails with anything but a communications error, and 0 otherwise.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.ServiceCommunicationError;
import com.meldavex.rx.messages.service.ServiceNotRunningError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationCommunicationsException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.authentication.ServiceForPeer;
import com.meldavex.rx.service.authentication.ServiceForPeerFactory;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class ShutdownCommand extends ServiceCommand
{
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static final String COMMAND = "shutdown";

    public static ShutdownCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager)
    {
        return new ShutdownCommand(callbackHandler, servicePathManager);
    }

    ShutdownCommand(CallbackHandler callbackHandler, ServicePathManager servicePathManager)
    {
        super(callbackHandler, servicePathManager, new NullDomainVersionListener(), false);
    }

    @Override
    protected int executeImpl()
    {
        // See if the service is running
        ProcessAddress address;
        try {
            address = getServiceAddress();
        } catch (RXException e) {
            logger.error("Error getting RX service address", e);
            error(e.getError());
            return 12;
        }

        // When the service is not running, this is reported as info rather than as an error, and
        // the command exits with 11.
        if (address == null) {
            info(new ServiceNotRunningError());
            return 11;
        }

        // Shutdown the service
        ServiceForPeer service = null;
        try {
            ServiceForPeerFactory factory = ServiceForPeerFactory.getInstance();
            service = factory.connect(address);
            // Call shutdown() but ignore communications errors
            try {
                // A communications exception from shutdown is swallowed, so a connection that
                // breaks during the call still ends with exit code 0. Other invocation errors
                // reach the outer handlers and exit with 14.
                service.shutdown();
            } catch (InvocationCommunicationsException ignore) {
            }
        } catch (InvocationException e) {
            logger.error("Error shutting down RX service", e);
            error(new ServiceCommunicationError());
            return 14;
        } catch (RXException e) {
            logger.error("Error shutting down RX service", e);
            error(e.getError());
            return 14;
        } finally {
            // The release also runs after a swallowed exception, so the connection is closed on
            // every path.
            InvocationCloser.release(service);
        }

        return 0;
    }
}
