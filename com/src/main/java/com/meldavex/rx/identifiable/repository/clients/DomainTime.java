package com.meldavex.rx.identifiable.repository.clients;

import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.rmi2.InvocationException;

import org.jetbrains.annotations.NotNull;

/**
 * Provides a mechanism for converting {@link System#currentTimeMillis()} values to domain-synchronized
 * time.  This class must be refreshed for values to update before use.
 */
class DomainTime implements RepositoryTime {

    /**
     * Zero until the first refresh, so before that, local time passes through unchanged.
     */
    private long skew = 0L;

    /**
     * Refreshes the time clock.  Retrieves the current time from the domain and stores the difference
     * to the local clock.
     *
     * @param session the repository session from which the time is pulled.
     *
     * @throws InvocationException when the session is not functioning
     */
    public void refresh(@NotNull IRepositorySession session) throws InvocationException {
        long repositoryTime = session.getCurrentTimeMS();

        // Local time is read after the remote call returns, so the call's latency is folded into
        // the skew.
        long localTime = System.currentTimeMillis();
        setSkew(localTime - repositoryTime);
    }

    /**
     * Converts the specified value to the nearest approximation of repository time.
     *
     * @param localTime the time to convert
     * @return the domain-relative time
     */
    @Override
    public long convertLocalTimeToRepositoryTime(long localTime) {
        // Example: local 10,500 and repository 10,000 give a skew of 500. A local time of 12,000
        // then converts to 11,500.
        return localTime - getSkew();
    }

    /**
     * Synchronized so that a long written by refresh() on one thread is read whole on another.
     */
    private synchronized long getSkew() {
        return skew;
    }
    private synchronized void setSkew(long skew) {
        this.skew = skew;
    }
}
