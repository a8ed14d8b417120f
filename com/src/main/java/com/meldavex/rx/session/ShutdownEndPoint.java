/*
 * Async task that completes only once both halves of a shutdown are recorded: the shutdown was
 * sent and one was received. Each setter stores its flag and re-checks, so the two calls may come
 * in either order and the second finishes the task with a null result.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ShutdownEndPoint extends AsyncTask<Void> {

    private boolean shutdownSent;
    private boolean shutdownReceived;

    public ShutdownEndPoint(final NioExecutor executor, final Logger logger) {
        super(executor, logger);
    }

    @NotNull
    @Override
    public String toString() {
        return "ShutdownEndPoint";
    }

    public boolean isShutdownSent() {
        return shutdownSent;
    }

    /**
     * Setting a flag back to false after completion does not undo the result.
     */
    public void setShutdownSent(final boolean shutdownSent) {
        this.shutdownSent = shutdownSent;
        checkForDone();
    }

    public boolean isShutdownReceived() {
        return shutdownReceived;
    }

    public void setShutdownReceived(final boolean shutdownReceived) {
        this.shutdownReceived = shutdownReceived;
        checkForDone();
    }

    private void checkForDone() {
        // call it twice safe
        if (!isDone() && shutdownSent && shutdownReceived) {
            // The isDone guard keeps a repeated setter call from setting the result a second time.
            setResult(null);
        }
    }

}
