/*
 * Keeps a node connected to its domain. A single-threaded scheduled executor runs one
 * ConnectToDomain task: once synchronously on start, then every CONNECT_FREQUENCY_IN_SECONDS, and
 * on request through scheduleConnectNow. Each run does nothing while connected. Otherwise it
 * connects through the factory, installs the result as the current domain, notifies the handler
 * and listens for the close. The domain field is guarded by this object's monitor, and identity
 * checks against it release a surplus connection and ignore the close of a stale one. Failures are
 * condensed: a new or changed error is logged in full, and repeats are counted and summarised
 * later.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.domain.VersionMismatchError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.service.domain.authentication.DomainControllerForNode;
import com.meldavex.rx.service.domain.authentication.DomainControllerForNodeFactory;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.State;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.executor.ExecutorServiceManager;
import com.meldavex.rx.service.state.executor.SingleThreadScheduledExecutor;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.NamedThreadFactory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles connecting to the domain.
 */
class DomainConnectionManagerImpl extends StatefulObject implements DomainConnectionManager
{
    private static final Logger logger = LogManager.getLogger();
    private static final NamedThreadFactory threadFactory = new NamedThreadFactory("ConnectToDomain", false);

    /**
     * The amount of time (seconds) to wait between attempts to connect to the domain.
     */
    private static final int CONNECT_FREQUENCY_IN_SECONDS = 60;

    /**
     * The amount of time (minutes) to wait when emitting a summary log message regarding connection errors to domain.
     */
    private static final int LOG_FREQUENCY_IN_MINUTES = 60;

    private final DomainConnectionHandler handler;
    private final DomainControllerForNodeFactory domainFactory;
    /**
     * Registered with addStateful in the constructor. afterStart and scheduleConnectNow reach the
     * executor only through get().
     */
    private final ExecutorServiceManager<ScheduledExecutorService> executorManager;

    public static DomainConnectionManagerImpl create(final DomainConnectionHandler handler, final DomainControllerForNodeFactory domainFactory)
    {
        return new DomainConnectionManagerImpl(handler, domainFactory);
    }

    /**
     * One task instance, so its failure counters persist across runs. The executor has a single
     * thread, so runs never overlap and those fields need no locking.
     */
    private final ConnectToDomain connectTask = new ConnectToDomain();
    /**
     * The current connection, or null. It is read and written only inside synchronized methods.
     */
    private DomainControllerForNode domain;

    private DomainConnectionManagerImpl(final DomainConnectionHandler handler, final DomainControllerForNodeFactory domainFactory)
    {
        super(logger);
        this.handler = handler;
        this.domainFactory = domainFactory;
        executorManager = new ExecutorServiceManager<ScheduledExecutorService>(new SingleThreadScheduledExecutor(threadFactory));
        addStateful(executorManager);
    }

    @Override
    protected void afterStart()
            throws RXException
    {
        try
        {
            // First attempt runs synchronously before the periodic attempts are scheduled.
            executorManager.get().submit(connectTask, null).get();
        }
        catch (final InterruptedException | ExecutionException e)
        {
            throw new RXException(new RXInternalError(), e);
        }

        // The first periodic run comes one full interval after the synchronous attempt.
        executorManager.get().scheduleAtFixedRate(connectTask, CONNECT_FREQUENCY_IN_SECONDS, CONNECT_FREQUENCY_IN_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    protected void beforeShutdown()
    {
        // Releases any current domain and calls handler.disconnected before shutdown goes on.
        disconnect();
    }

    @Override
    public void scheduleConnectNow()
    {
        try
        {
            // If executor access throws NotRunningException, the request is dropped and logged
            // only at debug level.
            executorManager.get().submit(connectTask);
        }
        catch (final NotRunningException e)
        {
            LogUtil.debug(logger, "Failed to schedule domain connection attempt: ", Level.TRACE, e);
        }
    }

    private synchronized boolean isConnected()
    {
        // Must be synchronized because it is possible for this to be called before the invocation listener
        // is notified and the domain set to null.
        return domain != null;
    }

    private void connect() throws RXException
    {
        DomainControllerForNode domainControllerForNode = domainFactory.connect();
        connected(domainControllerForNode);
    }

    /**
     * Might be called multiple times.
     * @param domain The connected domain.
     */
    private synchronized void connected(final DomainControllerForNode domain)
    {
        final State state = getState();
        // Only STARTING and RUNNING accept a connection. A connection that arrives in any other
        // state, or while one is already installed, is released at once.
        if ((state != State.STARTING && state != State.RUNNING) || isConnected())
        {
            // Not running or already connected
            InvocationCloser.release(domain);
        }
        else
        {
            try
            {
                // The field is set before the handler is called, so if handler.connected throws,
                // disconnect finds this domain, notifies the handler and releases it.
                this.domain = domain;
                handler.connected(domain);
                // The close listener is added only after the handler accepts the connection, and
                // it passes its own domain so disconnected can tell whether it is still current.
                InvocationClient client = InvocationEndPointFactory.getClientForService(domain);
                client.addListener(new InvocationEndPointListener()
                {
                    @Override
                    public void closed()
                    {
                        disconnected(domain);
                    }
                });
            }
            catch (RXException e)
            {
                disconnect();
            }
        }
    }

    private synchronized void disconnect()
    {
        if (domain != null)
        {
            disconnected(domain);
        }
    }

    /**
     * Prepare the node for a disconnection from the domain.
     */
    private synchronized void disconnected(final DomainControllerForNode domain)
    {
        // The identity check stops a late close of an old connection from clearing a newer one,
        // and it turns repeat calls into no-ops once the field is null.
        if (this.domain == domain)
        {
            handler.disconnected();
            this.domain = null;
            InvocationCloser.release(domain);
        }
    }
    private class ConnectToDomain implements Runnable
    {
        private RXError lastFailure;
        private long lastFailureLogged;
        private int failedAttempts;

        @Override
        public void run()
        {
            if (!isConnected())
            {
                try
                {
                    connect();
                    // A success after counted failures first logs their summary, then clears the
                    // counters.
                    logConnectionErrorSummary();
                    lastFailure = null;
                    lastFailureLogged = 0;
                    failedAttempts = 0;
                }
                catch (RXException e)
                {
                    // Stays false unless the handler accepts a version mismatch. An accepted
                    // mismatch is neither counted nor logged, and lastFailure keeps its value.
                    boolean ignore = false;

                    try
                    {
                        if (e.getError() instanceof VersionMismatchError)
                        {
                            String version = ((VersionMismatchError)e.getError()).getRemoteVersion();
                            ignore = handler.versionMismatch(version);
                        }
                    }
                    catch (Throwable t)
                    {
                        // Shouldn't happen
                        logger.warn("Uncaught exception when notifying of version mismatch", t);
                    }

                    if (!ignore)
                    {
                        // Figure out if we need to log something and if we should log what we saw before.
                        failedAttempts++;
                        // This count includes the current failure, so a summary triggered by a
                        // changed error also counts the new one.
                        RXError thisError = e.getError();
                        if (lastFailure == null)
                        {
                            // Just log it
                            logConnectionError(e);
                        }
                        else
                        {
                            long elapsedMinutes = TimeUnit.MINUTES.convert(System.nanoTime() - lastFailureLogged, TimeUnit.NANOSECONDS);
                            // Example with one message failing every 60 seconds: the first failure
                            // is logged and the count reset. At minute 60 the count is 60, so the
                            // summary reports 60 failed attempts over 60 minutes and resets.
                            if (!lastFailure.getMessage().equals(thisError.getMessage()) || elapsedMinutes >= LOG_FREQUENCY_IN_MINUTES)
                            {
                                logConnectionErrorSummary();
                            }

                            // A changed message is logged in full, which resets the count and the
                            // reference time again.
                            if (!lastFailure.getMessage().equals(thisError.getMessage()))
                            {
                                // Log the new error
                                logConnectionError(e);
                            }
                        }
                        lastFailure = thisError;
                    }
                }
            }
        }

        private void logConnectionError(final RXException e)
        {
            // Log a new error
            LogUtil.warn(logger, "Unable to connect to domain " + domainFactory.getDomainAddress() + ": ", Level.DEBUG, e);
            // nanoTime is only a reference point for elapsed minutes; it is read only while
            // lastFailure is set.
            lastFailureLogged = System.nanoTime();
            failedAttempts = 0;
        }

        private void logConnectionErrorSummary()
        {
            // With nothing counted, for example on a success just after a logged error, no summary
            // is written.
            if (failedAttempts > 0)
            {
                // Log a summary of the previous connection failures
                long elapsedMinutes = TimeUnit.MINUTES.convert(System.nanoTime() - lastFailureLogged, TimeUnit.NANOSECONDS);
                logger.warn("There were " + failedAttempts + " failed attempts over the last " + elapsedMinutes + " minutes to connect to domain " +
                            domainFactory.getDomainAddress());
                lastFailureLogged = System.nanoTime();
                failedAttempts = 0;
            }
        }
    }
}
