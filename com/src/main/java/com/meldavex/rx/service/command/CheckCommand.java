/*
 * Runs the check command, which reports whether a domain answers at a given address. One create
 * overload parses raw strings through CheckArgs and then hands off to the overload that takes
 * parsed arguments. executeImpl turns the address text into a DomainAddress and then asks a
 * DomainControllerForAdminFactory for the remote version. It maps each outcome to an exit status
 * from Command. All user-facing output goes through the inherited info and error methods, and the
 * detail goes to the log.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.commandline.DomainIsRespondingMsg;
import com.meldavex.rx.messages.domain.VersionMismatchError;
import com.meldavex.rx.service.InvalidArgumentsException;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdminFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckCommand extends ServiceCommand {
    public static final String COMMAND = "check";
    private static final Logger logger = LogManager.getLogger();
    private final CheckArgs args;

    public static CheckCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager,
                                      DomainVersionListener domainVersionListener, String [] args)
            throws InvalidArgumentsException {

        CheckArgs parsedArgs = CheckArgs.parse(args);
        return create(callbackHandler, servicePathManager, domainVersionListener, parsedArgs);
    }

    public static CheckCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager,
                                      DomainVersionListener domainVersionListener, CheckArgs args) {
        return new CheckCommand(callbackHandler, servicePathManager, domainVersionListener, args);
    }
    protected CheckCommand(CallbackHandler callbackHandler, ServicePathManager servicePathManager,
                           DomainVersionListener domainVersionListener, CheckArgs args) {

        super(callbackHandler, servicePathManager, domainVersionListener, true);
        this.args = args;
    }

    @Override
    protected int executeImpl() {
        // A malformed address stops here with INVALID_DOMAIN_ADDRESS_ERROR (3), before any
        // connection is tried.
        DomainAddress domainAddress;
        try {
            String domainAddressArg = args.getDomainAddress();

            domainAddress = DomainAddress.getInstance(domainAddressArg);
        } catch (RXException e) {
            logger.error("Invalid domain address: " + args.getDomainAddress(), e);
            error(e.getError());
            return INVALID_DOMAIN_ADDRESS_ERROR;
        }

        try {

            // The factory is built with a trust manager from TrustManagerFactory, so the
            // connection uses whatever trust setup that returns.
            DomainControllerForAdminFactory domainControllerForAdminFactory =
                    DomainControllerForAdminFactory.getInstance(TrustManagerFactory.getInstance().create());

            String remoteVersion = domainControllerForAdminFactory.getRemoteVersion(domainAddress);

            //  Any successful connection is taken to mean that there is an actual domain at the specified address.
            //
            sayIsResponding(remoteVersion);

            return SUCCESS;

        } catch (RXException e) {
            RXError error = e.getError();
            // A VersionMismatchError still proves that a domain answered, so it counts as success
            // and uses the version carried in the error. For example, a domain on another version
            // still gives exit status 0. Any other RXException is a failed connection and gives
            // DOMAIN_CONNECTION_ERROR (22).
            if (error instanceof VersionMismatchError) {
                //  This indicates that the version was wrong - so we can still say it is responding but indicate
                //  that it is of a different version.
                String version = ((VersionMismatchError) error).getRemoteVersion();
                sayIsResponding(version);

                return SUCCESS;
            } else {
                logger.info("Unable to connect to domain: " + domainAddress);
                error(e.getError());
                return DOMAIN_CONNECTION_ERROR;
            }
        }
    }

    /**
     * The user sees only the DomainIsRespondingMsg text, and the remote version goes only to the
     * log.
     */
    private void sayIsResponding(String remoteVersion) {
        RXMsg msg = new DomainIsRespondingMsg();

        info(msg);
        logger.info(msg.getMessage());
        logger.info("Domain version is " + remoteVersion);
    }
}
