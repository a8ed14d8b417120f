/*
 * Asks a running service process to reload. executeImpl initializes the security module in
 * non-FIPS mode and reads the service address. It then connects through ServiceForPeerFactory,
 * calls reload and releases the connection afterwards. Exit codes are 17 for a security init
 * failure, 12 for an address lookup failure, 11 when no service is running, 14 for a failed
 * connect or reload and 0 on success.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.ServiceCommunicationError;
import com.meldavex.rx.messages.service.ServiceNotRunningError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.authentication.ServiceForPeer;
import com.meldavex.rx.service.authentication.ServiceForPeerFactory;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

class ReloadCommand extends ServiceCommand
{
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static final String COMMAND = "reload";

    public static ReloadCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager)
    {
        return new ReloadCommand(callbackHandler, servicePathManager);
    }

    ReloadCommand(CallbackHandler callbackHandler, ServicePathManager servicePathManager)
    {
        super(callbackHandler, servicePathManager, new NullDomainVersionListener(), false);
    }

    @Override
    protected int executeImpl()
    {
        // Initialize crypto library in non-FIPS mode

        try {
            // ServiceCommand.execute has already run this initialization with FIPS not requested,
            // because this command passes false for fipsCrypto; this call repeats it with the same
            // mode.
            RXSecurity.init(LibraryFipsMode.FIPS_Not_Requested);
        } catch (RXException e) {
            logger.error("Security module failed to initialize", e);
            error(e.getError());

            return 17;
        }

        // See if the service is running
        ProcessAddress address;
        try {
            address = getServiceAddress();
        } catch (RXException e) {
            logger.error("Error getting RX service address", e);
            error(e.getError());
            return 12;
        }

        // A null address means the address file reported the service as not running. It is shown
        // as info rather than as an error, but the command still exits with 11.
        if (address == null) {
            info(new ServiceNotRunningError());
            return 11;
        }

        // Reload the service
        ServiceForPeer service = null;
        try {
            ServiceForPeerFactory factory = ServiceForPeerFactory.getInstance();
            service = factory.connect(address);
            service.reload();
        } catch (InvocationException e) {
            logger.error("Error reloading RX service", e);
            error(new ServiceCommunicationError());
            return 14;
        } catch (RXException e) {
            logger.error("Error reloading RX service", e);
            error(e.getError());
            return 14;
        } finally {
            // Runs whether connect or reload failed; if connect itself threw, service is still
            // null here.
            InvocationCloser.release(service);
        }

        return 0;
    }
}
