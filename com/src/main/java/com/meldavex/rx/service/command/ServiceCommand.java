/*
 * Base for the service commands. execute initializes the security module and then delegates to
 * executeImpl, which each subclass implements and which returns the process exit code. The class
 * also supplies shared helpers for subclasses: locating the running service through its address
 * file, asking it to reload, deciding whether a version mismatch calls for a restart, and opening
 * and releasing admin connections to a domain controller. These helpers share the path manager and
 * the callback handler.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.ipc.ProcessAddressFile;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.EmptyCredentials;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.InitializingCryptoLibraryMsg;
import com.meldavex.rx.messages.domain.VersionMismatchError;
import com.meldavex.rx.messages.service.ServiceCommunicationError;
import com.meldavex.rx.messages.service.ServiceNotRunningError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.authentication.ServiceForPeer;
import com.meldavex.rx.service.authentication.ServiceForPeerFactory;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdmin;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdminFactory;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.net.ssl.TrustManager;
import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class ServiceCommand extends AbstractCommand
{
    private static final Logger logger = LogManager.getLogger();

    protected final ServicePathManager servicePathManager;

    private final DomainVersionListener domainVersionListener;

    /**
     * Chooses the security mode: true requires FIPS, and false leaves it not requested.
     */
    private final boolean fipsCrypto;

    protected ServiceCommand(CallbackHandler callbackHandler, ServicePathManager servicePathManager,
        DomainVersionListener domainVersionListener, boolean fipsCrypto)
    {
        super(callbackHandler);
        this.servicePathManager = servicePathManager;
        this.domainVersionListener = domainVersionListener;
        this.fipsCrypto = fipsCrypto;
    }

    @Override
    public final int execute()
    {
        // Initialize the crypto library.

        try {
            // The initializing message is shown only in FIPS mode. In either mode, a failed init
            // returns 17 and executeImpl is never called.
            if (fipsCrypto) {
                info(new InitializingCryptoLibraryMsg());
            }
            RXSecurity.init(fipsCrypto ? LibraryFipsMode.FIPS_Required :  LibraryFipsMode.FIPS_Not_Requested);
        } catch (RXException e) {
            logger.error("Security module failed to initialize", e);
            error(e.getError());

            return 17;
        }

        return executeImpl();
    }

    protected abstract int executeImpl();

    @Nullable
    protected ProcessAddress getServiceAddress()
        throws RXException
    {
        ProcessAddress address;
        try {
            FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
            ProcessAddressFile processAddressFile = ProcessAddressFile.getInstance(servicePathManager.getServiceAddressFile(),
                fileFactory);
            address = processAddressFile.getAddress();
        } catch (RXException e) {
            // Only the not-running error becomes a null result, so callers can tell "no service"
            // from a real failure; every other error is rethrown.
            if (e.getError() instanceof ServiceNotRunningError) {
                return null;
            }
            throw e;
        }
        return address;
    }

    protected void reloadService(@Nullable ProcessAddress address)
        throws RXException
    {
        // A null address makes this method do nothing, so callers may pass the result of
        // getServiceAddress straight through.
        if (address != null) {
            ServiceForPeer service = null;
            try {
                // Uses getInstance(false), where the subclasses call getInstance(). A transport
                // failure is rewrapped as a communication error with the original exception kept
                // as its cause, and the connection is released in every case.
                ServiceForPeerFactory factory = ServiceForPeerFactory.getInstance(false);
                service = factory.connect(address);
                service.reload();
            } catch (InvocationException e) {
                throw new RXException(new ServiceCommunicationError(), e);
            } finally {
                InvocationCloser.release(service);
            }
        }
    }

    protected boolean shouldRestart(RXError error)
    {
        boolean restart = false;

        // Check for version mismatch error
        if (error instanceof VersionMismatchError) {
            // Only a version mismatch can lead to a restart. The listener decides, given empty
            // credentials and the remote version.
            String version = ((VersionMismatchError)error).getRemoteVersion();
            restart = domainVersionListener.notifyVersionMismatch(new EmptyCredentials(), version);

            if (restart) {
                logger.info("Exiting.  Manually restart at version level "+version+".");
                ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.launcher.Launcher");
                // The message names the command to rerun: "join" for a JoinCommand and "leave" for
                // any other subclass.
                String command = (this instanceof JoinCommand) ? "join" : "leave";
                String restarting = MessageFormat.format(ResourceUtils.forMessageFormat(resources.getString("MSG_Restart_Version")),
                        command, version);
                info(restarting);
            }
        }

        return restart;
    }

    protected DomainControllerForAdmin connectToDomain(DomainAddress domainAddress, TrustManager domainTrustManager,
        String user, String password)
        throws RXException
    {
        DomainControllerForAdminFactory factory = DomainControllerForAdminFactory.getInstance(domainTrustManager);
        // When both user and password are given, only one connection attempt is made. If either is
        // missing, the factory gets 3 attempts; for example, a null password gives 3.
        int attempts = (user != null) && (password != null) ? 1 : 3;
        return factory.connect(domainAddress, callbackHandler, attempts);
    }

    protected void disconnectFromDomain(@Nullable DomainControllerForAdmin domain)
    {
        if (domain != null) {
            InvocationCloser.release(domain);
        }
    }
}
