/*
 * Parses the arguments of the recover command into an immutable pair of a force flag and an
 * optional domain address. parse scans each argument once. The force switch sets the flag, and any
 * other argument starting with a dash is an unknown option. The first plain argument becomes the
 * address, and a second one is rejected. Every rejection carries the usage string.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.messages.commandline.CommandLineParameterInvalidError;
import com.meldavex.rx.messages.commandline.CommandLineUnknownOptionError;
import com.meldavex.rx.service.InvalidArgumentsException;

import org.jetbrains.annotations.NotNull;

class RecoverArgs {

    private final boolean force;
    private final String domainAddress;

    @NotNull
    public static String getUsage()
    {
        return "recover [-f] [<domain listening address>]";
    }

    public static RecoverArgs parse(String[] args) throws InvalidArgumentsException
    {
        boolean force = false;
        String domainAddress = null;
        for(int i=0; i<args.length; i++) {
            // The short form must be exactly "-f", while "--force" is matched in any letter case,
            // so "--FORCE" also sets the flag.
            if (args[i].equals("-f") || args[i].equalsIgnoreCase("--force")) {
                force = true;
            } else if (args[i].charAt(0) == '-') {
                throw new InvalidArgumentsException(new CommandLineUnknownOptionError(args[i]), getUsage());
            } else if (domainAddress != null) {
                throw new InvalidArgumentsException(new CommandLineParameterInvalidError(args[i]), getUsage());
            } else {
                domainAddress = args[i];
            }
        }
        return create(force, domainAddress);
    }

    public static RecoverArgs create(boolean force, String domainAddress)
        throws InvalidArgumentsException
    {
        return new RecoverArgs(force, domainAddress);
    }

    RecoverArgs(boolean force, String domainAddress)
    {
        this.force = force;
        this.domainAddress = domainAddress;
    }

    public boolean isForce()
    {
        return force;
    }

    public String getDomainAddress()
    {
        return domainAddress;
    }
}
