package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.ResponseCache;
import com.meldavex.rx.session.ClientState;

import org.jetbrains.annotations.Nullable;

/**
 * Data~object encompassing all of the information maintained between a single client and an XTranslator forwarder.
 */
public class ForwarderClientState extends ClientState {

    /**
     * Queue used during sending to match outgoing sequence numbers with
     * incoming sequence numbers.
     */
    public final SequenceNumberQueue sNumQueue;

    /**
     * Request Cache for the client.
     */
    public RequestCache requestCache;

    /**
     * Response Cache for the client.
     */
    public ResponseCache responseCache;

    /**
     * The number of X~Request overflow rollovers for the client.
     */
    public long requestSeqNumRollovers;

    /**
     * The number of X~Response overflow rollovers for the client.
     */
    public long responseSeqNumRollovers;

    /**
     * Constructor which sets the client index to be used.
     *@param index The client index to use for tracking.
     */
    public ForwarderClientState(int index) {
        // Both rollover counters start at zero for a new client; restored clients get their counts
        // from the manager after construction.
        super(index);
        this.sNumQueue = new SequenceNumberQueue();

        this.requestSeqNumRollovers = 0;
        this.responseSeqNumRollovers = 0;
    }

    @Override
    public String toString() {
        // Lists the lifecycle flags and both rollover counts, so two states for the same index can
        // be told apart in logs.
        return "client "+index+" (gone=" + gone + "; closed=" + closed
            + "; destroyed=" + destroyed
            + "; requestRollovers=" + requestSeqNumRollovers
            + "; responseRollovers=" + responseSeqNumRollovers + ")";
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ForwarderClientState that = (ForwarderClientState) o;

        // Equality covers the sequence queue, both caches and both rollover counts; the fields
        // inherited from ClientState are not compared here.
        if (requestSeqNumRollovers != that.requestSeqNumRollovers) return false;
        if (responseSeqNumRollovers != that.responseSeqNumRollovers) return false;
        if (requestCache != null ? !requestCache.equals(that.requestCache) : that.requestCache != null) return false;
        if (responseCache != null ? !responseCache.equals(that.responseCache) : that.responseCache != null)
            return false;
        return !(sNumQueue != null ? !sNumQueue.equals(that.sNumQueue) : that.sNumQueue != null);

    }

    @Override
    public int hashCode() {
        int result = sNumQueue != null ? sNumQueue.hashCode() : 0;
        // A long is folded into an int by XOR-ing its high and low halves. Because these fields
        // are public and mutable, the hash changes whenever a rollover is counted.
        result = 31 * result + (int) (requestSeqNumRollovers ^ (requestSeqNumRollovers >>> 32));
        result = 31 * result + (int) (responseSeqNumRollovers ^ (responseSeqNumRollovers >>> 32));
        result = 31 * result + (requestCache != null ? requestCache.hashCode() : 0);
        result = 31 * result + (responseCache != null ? responseCache.hashCode() : 0);
        return result;
    }
}
