/*
 * Parses the arguments of the list command, which accepts none: any argument is rejected as an
 * unknown option, naming the first one and giving usage text "list".
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.messages.commandline.CommandLineUnknownOptionError;
import com.meldavex.rx.service.InvalidArgumentsException;

import org.jetbrains.annotations.NotNull;

class ListArgs {
    @NotNull
    public static String getUsage() {
        return "list";
    }

    public static ListArgs parse(final String[] args) throws InvalidArgumentsException {
        if (args.length > 0) {
            throw new InvalidArgumentsException(new CommandLineUnknownOptionError(args[0]), getUsage());
        }
        return new ListArgs();
    }

    private ListArgs() {
    }
}
