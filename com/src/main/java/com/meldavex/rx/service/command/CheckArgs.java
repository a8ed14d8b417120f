/*
 * Parses and holds the arguments of the check command: exactly one domain address and no options.
 * Each rejection throws InvalidArgumentsException carrying a specific error and the usage text.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.messages.commandline.CommandLineParameterInvalidError;
import com.meldavex.rx.messages.commandline.CommandLineUnknownOptionError;
import com.meldavex.rx.messages.commandline.NoDomainAddressParameterError;
import com.meldavex.rx.service.InvalidArgumentsException;

import org.jetbrains.annotations.NotNull;

class CheckArgs {
    @NotNull
    private final String domainAddress;

    public static String getUsage() {
        // Gives "check <domain address>".
        return CheckCommand.COMMAND + " <domain address>";
    }

    public static CheckArgs parse(String [] args) throws InvalidArgumentsException {
        //  Get the domain address parameter; exactly one is expected.
        //
        if (args.length == 0) {
            throw new InvalidArgumentsException(new NoDomainAddressParameterError(), getUsage());
        }
        else if (args.length > 1) {
            // Only the second argument is named in the error, whatever the number of extras.
            throw new InvalidArgumentsException(new CommandLineParameterInvalidError(args[1]), getUsage());
        }

        String domainAddress = args[0];
        // An empty string or a leading dash counts as an unknown option; for example "-v" raises
        // CommandLineUnknownOptionError for "-v" instead of being read as an address.
        if (domainAddress.length() == 0 || domainAddress.charAt(0) == '-') {
            throw new InvalidArgumentsException(new CommandLineUnknownOptionError(domainAddress), getUsage());
        }

        return new CheckArgs(domainAddress);
    }

    CheckArgs(@NotNull String domainAddress) {
        this.domainAddress = domainAddress;
    }

    @NotNull
    public String getDomainAddress() {
        return domainAddress;
    }
}
