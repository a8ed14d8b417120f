/*
 * Parses the restart command's arguments, which must be exactly one listening address. Leading
 * dashes get no special treatment, so any single argument is taken as the address.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.messages.commandline.CommandLineParameterInvalidError;
import com.meldavex.rx.messages.commandline.NoListenAddressParameterError;
import com.meldavex.rx.service.InvalidArgumentsException;

import org.jetbrains.annotations.NotNull;

class RestartArgs {

    @NotNull
    private final String listenAddress;

    public static RestartArgs parse(String[] args)
            throws InvalidArgumentsException
    {
        String listenAddress = null;
        for(int i=0; i<args.length; i++) {
             // The first argument is kept and any further one is rejected; for example, "a b"
             // fails on "b".
             if (listenAddress == null) {
                listenAddress = args[i];
            } else {
                throw new InvalidArgumentsException(new CommandLineParameterInvalidError(args[i]), getUsage());
            }
        }
        // An empty argument list is also rejected, which keeps listenAddress non-null.
        if (listenAddress == null) {
            throw new InvalidArgumentsException(new NoListenAddressParameterError(), getUsage());
        }
        return new RestartArgs(listenAddress);
    }

    public static String getUsage()
    {
        return "restart <listening address>";
    }

    RestartArgs(@NotNull String listenAddress)
    {
        this.listenAddress = listenAddress;
    }

    @NotNull
    public String getListenAddress()
    {
        return listenAddress;
    }
}
