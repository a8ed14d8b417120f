package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.nio.channel.exception.MalformedAddressException;
import com.meldavex.rx.nio.channel.exception.UnknownHostException;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.LogUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;

/**
 * Manages multiple simultaneous connection attempts to alternate addresses for servers for which redundant access addresses
 * have been configured.
 * <p>
 * Connection attempts are started using the following sequence and rules:
 * <li>A connection attempt is immediately started for the primary address.
 * <li>After one second, a connection is started for each of the alternate addresses (unless the primary connect has succeeded).
 * <li>The first successful connection is delivered to the task's listeners.
 * <li>If the primary connection attempt fails before the 1s timer expires the alternate connection attempts are started.
 * <li>If the primary connection attempt fails but one or more of the alternate attempts succeed, one connection is delivered.
 * <li>If the primary attempt and all alternate attempts fail, a single exception is delivered.
 * <p>
 * IMPORTANT: The instance methods are expected to be called from the executor used by the task.
 */
public class MultiAddressConnectTask extends AsyncTask<NioChannel> {

    /**
     * Creates, starts and returns an async task that will attempt to connect to alternate addresses.
     */
    public static NioChannelFuture<NioChannel> submit(NioChannelFactory channelFactory,
                                                      NioExecutor executor,
                                                      NioAddress primaryAddress,
                                                      Collection<NioAddress> alternateAddresses
                                                      ) {

        final MultiAddressConnectTask task = new MultiAddressConnectTask(channelFactory, executor, primaryAddress, alternateAddresses);
        task.execute();
        return new NioChannelFuture<NioChannel>(task, executor);
    }

    private final NioChannelFactory channelFactory;
    private final NioAddress primaryAddress;
    private final Set<NioAddress> alternateAddresses;

    private boolean primaryConnectionAttemptStarted;
    private boolean alternateConnectionAttemptsStarted;

    /** The number of connection attempts that are underway. */
    private int inProgressAttempts = 0;
    /** The exception delivered on an unsuccessful result. */
    @Nullable
    private Throwable primaryException = null;

    private MultiAddressConnectTask(NioChannelFactory channelFactory,
                                    NioExecutor executor,
                                    NioAddress primaryAddress,
                                    Collection<NioAddress> alternateAddresses
                                    ) {

        super(executor, LogManager.getLogger());

        this.channelFactory = channelFactory;
        this.primaryAddress = primaryAddress;
        // Copied into a set, so duplicate alternates are dialled once and alternates start in no
        // fixed order.
        this.alternateAddresses = new HashSet<NioAddress>(alternateAddresses);
    }

    @Override
    public String toString() {
        return "MultiAddressConnectTask[primary=" + primaryAddress.getCanonicalAddress() + "]";
    }

    private void execute() {
        // Posted to the executor, so the primary attempt starts on its thread rather than the
        // caller's.
        executor.execute(new PrimaryConnectTask());
    }

    private void startPrimaryConnectionAttempt() {
        // The flags make each start happen at most once. Both the timer and a primary failure may
        // call the alternate start, and the later call does nothing.
        if (!isDone() && !primaryConnectionAttemptStarted) {
            primaryConnectionAttemptStarted = true;
            startConnect(primaryAddress, true);
            // The timer is set even if the primary connect failed synchronously. In that case no
            // listener exists, so the alternates start only when the timer fires.
            executor.submit(new AlternateConnectTask(), null, 1L, TimeUnit.SECONDS);
        }
    }

    private void startAlternateConnectionAttempts() {
        if (!isDone() && !alternateConnectionAttemptsStarted) {
            alternateConnectionAttemptsStarted = true;
            for (NioAddress alternateAddress: alternateAddresses) {
                startConnect(alternateAddress, false);
            }
            checkForAllConnectsFailed();
        }
    }

    private void startConnect(NioAddress address, boolean primary) {
        try {
            final NioChannelFuture<NioChannel> future = channelFactory.connect(executor, address);
            // Counted only once a future exists, so an address that fails to parse or resolve
            // never holds the count above zero.
            ++inProgressAttempts;
            future.addListener(new ConnectListener(address, primary));

        } catch (MalformedAddressException x) {
            if (primary) {
                primaryException = x;
                logger.debug("Primary address is malformed: {}", address.getCanonicalAddress());
            } else {
                logger.debug("Alternate address is malformed: {}", address.getCanonicalAddress());
            }
        } catch (UnknownHostException x) {
            if (primary) {
                primaryException = x;
                logger.debug("Unable to resolve primary address: {}", address.getCanonicalAddress());
            } else {
                logger.debug("Unable to resolve alternate address: {}", address.getCanonicalAddress());
            }
        }
    }

    private void finishConnect(NioAddress address, boolean primary, Future<NioChannel> future) {
        // Decrement first so the final check below sees zero once the last attempt has finished.
        --inProgressAttempts;
        try {
            final NioChannel channel = future.get();
            if (isDone()) {
                // A result has already been delivered, so this channel is not needed.
                NioCloser.close(channel);
            } else {
                // The first successful channel wins, and any later ones are closed above.
                setResult(channel);
            }
        } catch (ExecutionException x) {
            if (primary) {
                // Only the primary failure is kept for delivery. Alternate failures are only
                // logged.
                primaryException = x.getCause();
                if (logger.isDebugEnabled()) {
                    LogUtil.debug(logger, "Connection attempt to primary address failed: " + address.getCanonicalAddress(), Level.TRACE, x);
                }
            } else {
                if (logger.isDebugEnabled()) {
                    LogUtil.debug(logger, "Connection attempt to alternate address failed: " + address.getCanonicalAddress(), Level.TRACE, x);
                }
            }
        } catch (InterruptedException x) {
            // The future has already completed, so this is not expected.
            logger.warn("Received unexpected InterruptedException getting the result of a connection task", x);
        }

        // A failed primary starts the alternates at once instead of waiting for the one-second
        // timer. This runs before the check below, so their attempts raise the count and the
        // failure is not reported too early.
        if (!isDone() && primary) {
            startAlternateConnectionAttempts();
        }

        checkForAllConnectsFailed();
    }

    /**
     * Delivers an exception to the internal listeners if all have failed.
     */
    private void checkForAllConnectsFailed() {
        // Fails only when nothing is still pending. Example: the primary failed with no
        // alternates, or every alternate has also failed.
        if (!isDone() && inProgressAttempts == 0) {
            // Deliver the primary address's exception.
            setException(primaryException);
        }
    }

    private class PrimaryConnectTask implements Runnable {
        @Override
        public void run() {
            startPrimaryConnectionAttempt();
        }
    }

    private class AlternateConnectTask implements Runnable {
        @Override
        public void run() {
            startAlternateConnectionAttempts();
        }
    }

    private class ConnectListener implements FutureListener<NioChannel> {

        private final NioAddress address;
        private final boolean primary;

        private ConnectListener(NioAddress address, boolean primary) {
            this.address = address;
            this.primary = primary;
        }

        @Override
        public void done(Future<NioChannel> future) {
            finishConnect(address, primary, future);
        }
    }
}
