/*
 * Keeps running counts of requests and their bit sizes, split into all traffic and query traffic.
 * A per-client flag turns a query request into a saved round trip when that client's next flush
 * arrives. Every mutator sets a dirty flag, which the owner can poll with isDirty and clear with
 * resetDirty. The flag is left out of equals and hashCode, so objects with the same counters
 * compare equal whatever their dirty state. A copy constructor takes independent snapshots.
 */
package com.meldavex.rx.identifiable.status;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class HeadlessStatistics implements Serializable {
    /**
     * Fixes the size of roundTripPending. Client indexes passed in must be from 0 to 255, or the
     * array access throws ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_CLIENTS = 256;
    private static final float DECIMAL_TO_PERCENT = 100;

    private final boolean[] roundTripPending;
    private int roundTripsSaved;
    private int totalRequests;
    private int queryRequests;
    private long totalRequestBits;
    private long queryRequestBits;

    @OmitFromEqualsAndHashCode
    private boolean dirty;

    public HeadlessStatistics() {
        roundTripPending = new boolean[MAX_CLIENTS];
        roundTripsSaved = 0;
        totalRequests = 0;
        queryRequests = 0;
        totalRequestBits = 0;
        queryRequestBits = 0;
        dirty = false;
    }

    public HeadlessStatistics(@NotNull final HeadlessStatistics copy) {
        // The pending flags are copied into a new array so the snapshot and the source don't share
        // them; the dirty flag is carried over as well.
        roundTripPending = Arrays.copyOf(copy.roundTripPending, MAX_CLIENTS);
        roundTripsSaved = copy.roundTripsSaved;
        totalRequests = copy.totalRequests;
        queryRequests = copy.queryRequests;
        totalRequestBits = copy.totalRequestBits;
        queryRequestBits = copy.queryRequestBits;
        dirty = copy.dirty;
    }

    public boolean[] getRoundTripPending() {
        // Returns a copy, so callers can't change the pending flags.
        return Arrays.copyOf(roundTripPending, roundTripPending.length);
    }

    public long getQueryRequestBits() {
        return queryRequestBits;
    }

    public int getQueryRequests() {
        return queryRequests;
    }

    public int getRoundTripsSaved() {
        return roundTripsSaved;
    }

    public long getTotalRequestBits() {
        return totalRequestBits;
    }

    public int getTotalRequests() {
        return totalRequests;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        @SuppressWarnings({"ObjectEquality"}) final HeadlessStatistics that = (HeadlessStatistics) obj;

        return queryRequestBits == that.queryRequestBits && queryRequests == that.queryRequests && roundTripsSaved == that.roundTripsSaved && totalRequestBits == that.totalRequestBits && totalRequests == that.totalRequests && Arrays.equals(roundTripPending, that.roundTripPending);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(roundTripPending);
        result = 31 * result + roundTripsSaved;
        result = 31 * result + totalRequests;
        result = 31 * result + queryRequests;
        // Each long is folded to an int by XORing its upper and lower 32 bits.
        result = 31 * result + (int) (totalRequestBits ^ (totalRequestBits >>> 32));
        result = 31 * result + (int) (queryRequestBits ^ (queryRequestBits >>> 32));
        return result;
    }

    public void addQueryRequestBits(long bits, int clientIndex) {
        // Marks the client as owing a round trip. Marking it again before a flush does not add a
        // second saved round trip.
        roundTripPending[clientIndex] = true;
        queryRequests++;
        addQueryBits(bits);
    }

    /**
     * Reply bits go into the same queryRequestBits total as request bits but don't count as a
     * request.
     */
    public void addQueryReplyBits(long bits) {
        addQueryBits(bits);
    }

    private void addQueryBits(long bits) {
        queryRequestBits += bits;
        setDirty();
    }

    public void addTotalRequestBits(long bits) {
        totalRequests++;
        addTotalBits(bits);
    }

    /**
     * Response bits add to totalRequestBits without counting a request.
     */
    public void addTotalResponseBits(long bits) {
        addTotalBits(bits);
    }

    private void addTotalBits(long bits) {
        totalRequestBits += bits;
        setDirty();
    }

    public float getBitsSavedPercentage() {
        // Query bits as a percentage of all bits: 250 query bits out of 1000 total gives 100 * 250
        // / 1000 = 25.0. A zero total returns 0 instead of the NaN or infinity that float division
        // would give.
        return (totalRequestBits == 0 ? 0f : (DECIMAL_TO_PERCENT * queryRequestBits) / totalRequestBits);
    }

    public float getQueryRequestPercentage() {
        // Works the same way over request counts: 5 query requests out of 20 gives 25.0, and no
        // requests gives 0.
        return (totalRequests == 0 ? 0f : (DECIMAL_TO_PERCENT * queryRequests) / totalRequests);
    }

    public void onFlushRequest(int clientIndex) {
        // Counts at most one saved round trip per pending mark. Two query requests from client 3
        // followed by two flushes give roundTripsSaved 1, and a flush with nothing pending leaves
        // the dirty flag untouched.
        if (roundTripPending[clientIndex]) {
            roundTripPending[clientIndex] = false;
            roundTripsSaved++;
            setDirty();
        }
    }

    /**
     * Indicates if this has changed since the dirty flag was last reset.
     */
    public boolean isDirty() {
        return dirty;
    }

    private void setDirty() {
        dirty = true;
    }

    public void resetDirty() {
        dirty = false;
    }

}
