/*
 * Asks the running service process to restart on a given listening address. create parses the
 * single address argument. executeImpl initializes the security module and finds the running
 * service through its address file. It then connects, calls restart with that address and releases
 * the connection on every path. Exit codes are 17 for a security init failure, 12 for an address
 * lookup failure, 11 when the service is not running, 14 for a communication or restart failure
 * and 0 on success.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.ServiceProcessRestartedMsg;
import com.meldavex.rx.messages.service.ServiceCommunicationError;
import com.meldavex.rx.messages.service.ServiceNotRunningError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.InvalidArgumentsException;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.authentication.ServiceForPeer;
import com.meldavex.rx.service.authentication.ServiceForPeerFactory;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestartCommand extends ServiceCommand
{
    private static final Logger logger = LogManager.getLogger();

    public static final String COMMAND = "restart";

    private final RestartArgs restartArgs;

    public static RestartCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager, String[] args)
        throws InvalidArgumentsException
    {
        RestartArgs restartArgs = RestartArgs.parse(args);
        return new RestartCommand(callbackHandler, servicePathManager, restartArgs);
    }

    protected RestartCommand(CallbackHandler callbackHandler, ServicePathManager servicePathManager,
        RestartArgs restartArgs)
    {
        super(callbackHandler, servicePathManager, new NullDomainVersionListener(), false);
        this.restartArgs = restartArgs;
    }

    @Override
    protected int executeImpl()
    {
        // Initialize crypto library in non-FIPS mode

        try {
            // Repeats the non-FIPS initialization that execute already performed, since fipsCrypto
            // is false for this command.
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

        // When no service is running, this is reported as info and the command ends with 11 before
        // any connection is attempted.
        if (address == null) {
            info(new ServiceNotRunningError());
            return 11;
        }

        // Restart the service
        ServiceForPeer service = null;
        try {
            ServiceForPeerFactory factory = ServiceForPeerFactory.getInstance();
            service = factory.connect(address);
            // The parsed string is passed as it stands; it is not validated locally before the
            // call.
            service.restart(restartArgs.getListenAddress());
        } catch (InvocationException e) {
            // Both failures give 14, but only the RXException branch shows its own error, while an
            // InvocationException shows a generic communication error.
            logger.error("Error calling the RX service", e);
            error(new ServiceCommunicationError());
            return 14;
        } catch (RXException e) {
            logger.error("Error restarting the service process", e);
            error(e.getError());
            return 14;
        } finally {
            InvocationCloser.release(service);
        }

        // The success message is printed only when restart returned normally, and only after the
        // release in finally has run.
        info(new ServiceProcessRestartedMsg());

        return 0;
    }
}
