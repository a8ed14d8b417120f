/*
 * Carries a command name and its argument strings as a request of type Command. The arguments
 * array is copied when stored and again on each read, so callers cannot change the stored copy,
 * and a null array stays null rather than becoming empty.
 */
package com.meldavex.pkid.protocol.request;

import java.util.Arrays;

/**
 * The command request.
 */
public class CommandRequest extends Request {
    private final String command;
    private final String[] arguments;

    public CommandRequest(final String command, final String[] arguments) {
        this.command = command;
        if (arguments == null) {
            this.arguments = null;
        } else {
            this.arguments = Arrays.copyOf(arguments, arguments.length);
        }
    }

    @Override
    public int getType() {
        return RequestType.Command;
    }

    public String getCommand() {
        return command;
    }

    public String[] getArguments() {
        if (arguments != null) {
            return Arrays.copyOf(arguments, arguments.length);
        }
        return null;
    }
}
