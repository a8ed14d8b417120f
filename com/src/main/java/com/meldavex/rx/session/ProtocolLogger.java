/*
 * Writes debug-level dumps of raw X requests and responses. Each dump uses the shared debug
 * context at the request or reply indent and the current verbose setting. An optional heading goes
 * on its own line above the dump.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.RawResponse;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.LogIndent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ProtocolLogger {

    private final Logger logger;
    private final ProtocolDebugContextFactory contextFactory;
    private boolean verbose;

    public ProtocolLogger(final Logger logger, final ProtocolDebugContextFactory contextFactory) {
        this.logger = logger;
        this.contextFactory = contextFactory;
    }

    /**
     * The flag is read on each later log call when that call fetches the context.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void log(String heading, RawRequest message) {
        // Checked first so the dump string is built only when debug output is on.
        if (logger.isDebugEnabled()) {
            ProtocolDebugContext context = contextFactory.get(LogIndent.REQUEST.getIndent(), verbose);
            if (heading != null) {
                logger.debug(heading + Platform.LINE_SEPARATOR + message.debugString(context));
            } else {
                logger.debug(message.debugString(context));
            }
        }
    }

    public void log(@Nullable String heading, RawResponse response) {
        if (logger.isDebugEnabled()) {
            ProtocolDebugContext context = contextFactory.get(LogIndent.REPLY.getIndent(), verbose);
            if (heading != null) {
                logger.debug(heading + Platform.LINE_SEPARATOR + response.debugString(context));
            } else {
                logger.debug(response.debugString(context));
            }
        }
    }
}
