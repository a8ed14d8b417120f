package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.nio.executor.CompletedExecutorTask;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.concurrent.Future;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class abstracts the control of the SessionController behind an interface whose target can be
 * attached later, so that components can be given a SessionControl before the SessionController
 * itself has been created.
 *
 * Commands sent to this object are forwarded to the SessionController once one has been attached.
 * Before that, start and reset complete with an internal error and shutdown completes immediately.
 * No validation or processing is done here over what the SessionController itself will do.
 *
 */
public final class SessionControllerProxy implements SessionControl {


    /**
     * Shares SessionController's logger, so proxy warnings appear under the controller's name.
     */
    private static final Logger logger = SessionController.logger;
    private final NioExecutor executor;
    private SessionController sessionController;


    public SessionControllerProxy(NioExecutor executor) {
        this.executor = executor;
    }


    /**
     * The controller can be attached after the proxy has been handed out. Commands issued before
     * that do not reach any controller.
     */
    public void setSessionController(SessionController sessionController) {
        this.sessionController = sessionController;
    }


    @Override
    public Future<Void> start() {
        try {
            // Before a controller is attached, start completes with RXInternalError in the
            // returned Future.
            if (sessionController == null)
                throw new RXException(new RXInternalError());
            return sessionController.start();
        } catch (RXException e) {
            logger.warn("Unable to start session due to no session controller");
            return new CompletedExecutorTask<Void>(executor, e);
        }
    }


    @Override
    public Future<Void> reset() {
        try {
            // Before a controller is attached, reset also completes with RXInternalError.
            if (sessionController == null)
                throw new RXException(new RXInternalError());
            return sessionController.reset();
        } catch (RXException e) {
            logger.warn("Unable to reset session due to no session controller");
            return new CompletedExecutorTask<Void>(executor, e);
        }
    }


    @Nullable
    @Override
    public Future<Void> shutdown() {
        return shutdown(null);
    }


    @Override
    public Future<Void> shutdown(@Nullable RXMsg emulatorMessage) {
        if (sessionController != null)
            return sessionController.shutdown(emulatorMessage);
        logger.warn("Unable to shut down session due to lack of session controller");
        // Without a controller, shutdown is treated as done and completes successfully with a null
        // result.
        return new CompletedExecutorTask<Void>(executor, (Void)null);
    }


}
