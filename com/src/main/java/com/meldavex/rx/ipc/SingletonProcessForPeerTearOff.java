/*
 * Server-side tearoff that a logged-in peer calls to hand its command line to this instance.
 * create exports it right after construction. Each handleCommandLine call logs the arguments
 * joined by single spaces, then passes the original array unchanged to the handler.
 */
package com.meldavex.rx.ipc;

import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.util.CommandLineHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class SingletonProcessForPeerTearOff extends AbstractTearOff
                                             implements SingletonProcessForPeer {
    private static final Logger logger = LogManager.getLogger();

    public static SingletonProcessForPeerTearOff create(final CommandLineHandler handler) {
        final SingletonProcessForPeerTearOff serviceForAdmin = new SingletonProcessForPeerTearOff(handler);
        serviceForAdmin.export();
        return serviceForAdmin;
    }

    private final CommandLineHandler handler;

    public SingletonProcessForPeerTearOff(final CommandLineHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handleCommandLine(@NotNull final String[] args) throws InvocationException {
        final StringBuilder builder = new StringBuilder();
        for (final String arg : args) {
            // Adds a separator only once something has been written, so the arguments "-a" and "b"
            // log as "-a b" with no leading or trailing space.
            if (builder.length() != 0) {
                builder.append(' ');
            }
            builder.append(arg);
        }
        logger.info("Handling command line arguments from peer: " + builder);
        handler.handleExternalCommandLine(args);
    }
}
