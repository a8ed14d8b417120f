/*
 * Puts one or all configured domains into recovery mode by creating an empty recovery marker file
 * in each domain's database directory. create parses the arguments and, with the force flag, wraps
 * the callback handler. executeImpl then resolves the optional address, reads the domains file,
 * selects the matching domains and creates any missing markers. Each failure has its own exit
 * code: 4 for a bad address, 6 for an unreadable domains file, 10 for a marker that cannot be
 * created and 7 when nothing matches; success returns 0.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.identifiable.definition.DomainControllerElement;
import com.meldavex.rx.identifiable.definition.DomainControllersFile;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.ChangesWillTakeAffectOnServiceRestartMsg;
import com.meldavex.rx.messages.commandline.DomainNotFoundError;
import com.meldavex.rx.messages.commandline.EnableRecoveryPrompt;
import com.meldavex.rx.messages.commandline.NoDomainsFoundError;
import com.meldavex.rx.messages.commandline.RecoveryModeAlreadyEnabledMsg;
import com.meldavex.rx.messages.commandline.RecoveryModeEnabledMsg;
import com.meldavex.rx.messages.general.FileCreateError;
import com.meldavex.rx.service.InvalidArgumentsException;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.service.config.DomainsFileFactory;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RecoverCommand extends ServiceCommand
{
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static final String COMMAND = "recover";

    private final RecoverArgs args;

    public static final String RECOVERY_FILE_NAME = "recovery.bin";

    public static RecoverCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager, String[] args)
        throws InvalidArgumentsException
    {
        RecoverArgs parsedArgs = RecoverArgs.parse(args);
        return create(callbackHandler, servicePathManager, parsedArgs);
    }

    public static RecoverCommand create(CallbackHandler callbackHandler, ServicePathManager servicePathManager,
        RecoverArgs args)
    {
        // If force flag is passed in
        if (args.isForce()) {
            // With the force flag, the caller's handler is wrapped in a
            // ConfirmationCallbackHandler built with true, and every later confirm call in
            // executeImpl goes through this wrapper.
            callbackHandler = new ConfirmationCallbackHandler(true, callbackHandler);
        }

        return new RecoverCommand(callbackHandler, servicePathManager, args);
    }

    public RecoverCommand(CallbackHandler callbackHandler, ServicePathManager servicePathManager,
        RecoverArgs args)
    {
        super(callbackHandler, servicePathManager, new NullDomainVersionListener(), false);
        this.args = args;
    }

    @Override
    protected int executeImpl()
    {
        // Resolve domain listening address
        DomainListeningAddress domainAddress = null;
        // No address means every domain is selected, while a malformed address stops the command
        // with exit code 4 before the domains file is read.
        if (args.getDomainAddress() != null) {
            try {
                domainAddress = DomainListeningAddress.getInstance(args.getDomainAddress());
            } catch (RXException e) {
                logger.error("Invalid domain listening address: "+args.getDomainAddress(), e);
                error(e.getError());
                return 4;
            }
        }

        // Read the domains file
        DomainControllersFile domainsFile;
        try {
            // The domains file path comes from the path manager, and any failure to read it ends
            // the command with exit code 6.
            domainsFile = DomainsFileFactory.getInstance(servicePathManager.getDomainsFile()).create();
        } catch (RXException e) {
            logger.error("Unable to read domains.xml file: "+servicePathManager.getDomainsFile(), e);
            error(e.getError());
            return 6;
        }

        // Get matching domains elements
        List<DomainControllerElement> matchingElements;
        if (domainAddress != null) {
            matchingElements = domainsFile.getDomainsByAddress(domainAddress);
        } else {
            matchingElements = domainsFile.getDomains();
        }

        if (!matchingElements.isEmpty()) {
            for(DomainControllerElement element : matchingElements) {
                // Construct the path to recovery.bin file
                File databaseDir = new File(element.getDatabaseDirectory());
                // The configured database directory is made absolute by the data directory
                // resolver before the marker file name is appended to it.
                databaseDir = servicePathManager.getDataDirectoryResolver().getAbsolutePath(databaseDir);
                File recoveryFile = new File(databaseDir, RECOVERY_FILE_NAME);

                String address = getAbbreviatedDomainListeningAddress(element.getAddress());

                if (!recoveryFile.exists()) {
                    // A prompt appears only when more than one domain matches, and only for
                    // domains without a marker; a single match gets its marker with no prompt. For
                    // example, with three domains and no address, each unmarked domain gets its
                    // own prompt, and false is passed as confirm's second argument.
                    boolean prompt = matchingElements.size() > 1;
                    if (!prompt || confirm(new EnableRecoveryPrompt(address), false)) {
                        // Just creating a zero byte file will indicate recovery mode
                        try {
                            // An IOException aborts the whole loop with exit code 10, so domains
                            // after the failing one are not processed, while markers already
                            // created stay in place.
                            recoveryFile.createNewFile();
                            info(new RecoveryModeEnabledMsg(address));
                        } catch (IOException e) {
                            logger.error("Unable to create recovery file: "+recoveryFile.getAbsolutePath(), e);
                            error(new FileCreateError(recoveryFile.getAbsolutePath()));
                            return 10;
                        }
                    }
                } else {
                    info(new RecoveryModeAlreadyEnabledMsg(address));
                }
            }

            // The restart notice is printed once after the loop, even when every domain was
            // already in recovery mode.
            info(new ChangesWillTakeAffectOnServiceRestartMsg());

            return 0;
        } else {
            // The error depends on whether an address was given: an unknown address or an empty
            // domains list. Both cases exit with 7.
            if (args.getDomainAddress() != null) {
                logger.error("Unable to find domain: "+args.getDomainAddress());
                error(new DomainNotFoundError(args.getDomainAddress()));
            } else {
                logger.error("No domains found");
                error(new NoDomainsFoundError());
            }

            return 7;
        }
    }

    /**
     * Shortens an address for display by parsing it as a domain listening address. If parsing
     * fails, the raw string is returned, so a bad stored address never aborts the command.
     */
    private static String getAbbreviatedDomainListeningAddress(String address)
    {
        String result;
        try {
            result = DomainListeningAddress.getInstance(address).getAbbreviatedAddress();
        } catch (RXException ignore) {
            result = address;
        }

        return result;
    }
}
