/*
 * Entry point for the service command line: it picks a credential callback handler, builds a
 * command from the arguments and turns its outcome into an exit code. Bad arguments exit with code
 * 1, any other throwable with code 2, and a nonzero command result with that result.
 */
package com.meldavex.rx.service;

import com.meldavex.rx.launcher.Application;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.service.command.Command;
import com.meldavex.rx.service.command.CommandFactory;
import com.meldavex.rx.service.command.ConsoleCallbackHandler;
import com.meldavex.rx.service.command.PrintStreamCallbackHandler;
import com.meldavex.rx.xmanager.ApplicationBase;

import java.io.Console;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;

public class RXServiceApp extends ApplicationBase
{
    public static Application getInstance() {
        return new RXServiceApp();
    }

    private RXServiceApp()
    {
        super(true, LogManager.getLogger());
    }

    @Override
    protected void executeImpl(String[] args, DomainVersionListener domainVersionListener) throws FatalApplicationException {
        int result;
        try {
            ServicePathManager servicePathManager = ServicePathManager.getInstance();

            // An interactive console gets the console handler; without one, for example when
            // output is redirected, prompts go to standard output.
            final Console console = System.console();
            CallbackHandler callbackHandler;
            if (console != null) {
                callbackHandler = new ConsoleCallbackHandler(System.console());
            } else {
                callbackHandler = new PrintStreamCallbackHandler(System.out);
            }

            CommandFactory commandFactory = CommandFactory.getInstance(servicePathManager, callbackHandler,
                    domainVersionListener);
            Command command = commandFactory.create(args);
            result = command.execute();

        } catch (InvalidArgumentsException e) {
            System.err.println("rxsconfig " + e.getUsage());
            throw new FatalApplicationException(1, e.getMessage(), e);

        } catch (Throwable e) {
            System.err.println(new RXInternalError().toString());

            logger.fatal("Unexpected error", e);
            throw new FatalApplicationException(2, "Unexpected error", e);
        }

        // Placed outside the try so this failure keeps the command's own result instead of
        // becoming code 2.
        if (result != 0) {
            throw new FatalApplicationException(result, "Command failed with result " + result);
        }

    }
}
