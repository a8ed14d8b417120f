/*
 * Turns command-line arguments into a Command. The first argument names the command, and the rest
 * are passed to that command's create method, which does its own parsing. The path manager,
 * callback handler and version listener are given once to getInstance and handed to each command
 * that needs them. A missing or unknown name raises InvalidArgumentsException with the getUsage
 * text.
 */
package com.meldavex.rx.service.command;

import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.messages.commandline.InvalidCommandParameterError;
import com.meldavex.rx.messages.commandline.NoCommandParameterError;
import com.meldavex.rx.service.InvalidArgumentsException;
import com.meldavex.rx.service.ServicePathManager;
import com.meldavex.rx.util.SystemProperties;

import java.util.Arrays;

import javax.security.auth.callback.CallbackHandler;

public class CommandFactory {
    private final ServicePathManager servicePathManager;
    private final CallbackHandler callbackHandler;
    private final DomainVersionListener domainVersionListener;

    public static CommandFactory getInstance(ServicePathManager servicePathManager,
                                             CallbackHandler callbackHandler,
                                             DomainVersionListener domainVersionListener) {
        return new CommandFactory(servicePathManager, callbackHandler, domainVersionListener);
    }

    public static String getUsage() {
        // Lists only the commands open in every mode; run and shutdown are left out because they
        // are accepted only in development mode.
        return "join" +
               " | leave" +
               " | list" +
               " | " + CheckCommand.COMMAND +
               " | recover" +
               " | reload" +
               " | restart" +
               " | version";
    }

    private CommandFactory(ServicePathManager servicePathManager,
                           CallbackHandler callbackHandler,
                           DomainVersionListener domainVersionListener) {
        this.servicePathManager = servicePathManager;
        this.callbackHandler = callbackHandler;
        this.domainVersionListener = domainVersionListener;
    }

    public Command create(String [] args) throws InvalidArgumentsException {
        if (args.length == 0) {
            throw new InvalidArgumentsException(new NoCommandParameterError(), getUsage());
        }

        // Drops the command name. For example, {"check", "host:9000"} gives {"host:9000"}, and a
        // one-element array gives an empty array, which lets CheckArgs report the missing address.
        String [] commandArgs = Arrays.copyOfRange(args, 1, args.length);

        // Development commands are tried first. A name that matches neither of them falls through
        // to the normal switch, so the normal commands work in both modes.
        if (SystemProperties.Development.isTrue()) {
            // Development only commands
            switch (args[0]) {
                case "run":      return RunCommand.create(callbackHandler, servicePathManager);
                case "shutdown": return ShutdownCommand.create(callbackHandler, servicePathManager);
            }
        }

        switch (args[0]) {
            // Three spellings reach the same VersionCommand. Its constructor gets no arguments, so
            // anything after the name is ignored, as it also is for reload, run and shutdown.
            case "version":
            case "-version":
            case "/version":                            return new VersionCommand(callbackHandler);
            case "reload":                              return ReloadCommand.create(callbackHandler, servicePathManager);
            case "recover":                             return RecoverCommand.create(callbackHandler, servicePathManager, commandArgs);
            case "join":                                return JoinCommand.create(callbackHandler, servicePathManager, domainVersionListener, commandArgs);
            case "leave":                               return LeaveCommand.create(callbackHandler, servicePathManager, domainVersionListener, commandArgs);
            case "list":                                return ListCommand.create(callbackHandler, servicePathManager, commandArgs);
            case CheckCommand.COMMAND:                  return CheckCommand.create(callbackHandler, servicePathManager, domainVersionListener, commandArgs);
            case "restart":                             return RestartCommand.create(callbackHandler, servicePathManager, commandArgs);
            default:
                // The unknown name itself goes into the error alongside the usage text.
                throw new InvalidArgumentsException(new InvalidCommandParameterError(args[0]), getUsage());
        }
    }
}
