package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IClientRange;
import com.meldavex.rx.replay.aversion2.tracefile.clientrange.IQuarkRange;

import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Stores the flag that indicates if a range belongs to an RWM or not, as well as associated Trace-file
 * specific information to each range.
 */
public class ClientRangeData implements IClientRange {

    /**
     * Immutable after construction. The only mutable state reachable is through the caller's quark
     * list, which this class wraps but does not copy.
     */
    protected final int clientIndex;
    protected final ByteOrder byteOrder;
    
    protected final int clientInstance;
    protected final long startingOffset;
    protected final long endingOffset;
    protected final int startingIndex;
    protected final int endingIndex;
    protected final String name;
    protected final boolean isRwmClient;
    protected final boolean isXimServer;


    //Indexed by InputMethodID.
    protected final List<QuarkRangesByInputMethodID> quarkRangesByInputMethodID;

    @Nullable
    protected final ClientRangeData ximServer;

    /**
     *
     * @param clientIndex The index of the client this range belongs to
     * @param byteOrder The byte order used when reading this client's packets
     * @param startingOffset The offset of the first packet in this range
     * @param endingOffset The offset of the last packet in this range
     * @param startingIndex The trace file packet index of the first packet in this range
     * @param endingIndex The trace file packet index of the last packet in this range
     * @param clientInstance The client instance of this range.
     * @param name The identifier of the client application; "&lt;unknown&gt;" is stored as an empty string.
     * @param isRwmClient Whether this client is an RWM client.
     * @param isXimServer Whether this client is an XIM server.
     * @param quarkRangesByInputMethodID This client's quark ranges, indexed by input method ID.
     * The list is wrapped, and cannot be modified through this object.
     * @param ximServer The XIM server range of this client, or null if this is not an XIM client.
     */
    public ClientRangeData(
            int clientIndex,
            ByteOrder byteOrder,
            long startingOffset,
            long endingOffset,
            int startingIndex,
            int endingIndex,
            int clientInstance,
            String name,
            boolean isRwmClient,
            boolean isXimServer,
            List<QuarkRangesByInputMethodID> quarkRangesByInputMethodID,
            @Nullable ClientRangeData ximServer
    )
    {
        this.clientIndex = clientIndex;
        this.byteOrder = byteOrder;
        this.startingOffset = startingOffset;
        this.endingOffset = endingOffset;
        this.startingIndex = startingIndex;
        this.endingIndex = endingIndex;
        this.clientInstance = clientInstance;
        // The name must not be null, because equals is called on it. "<unknown>" is stored as an
        // empty string, so callers see one value for an unnamed client.
        this.name = name.equals("<unknown>") ? "" : name;
        this.isRwmClient = isRwmClient;
        this.isXimServer = isXimServer;
        // This is a read-only view. Later changes the caller makes to the original list still show
        // through here.
        this.quarkRangesByInputMethodID = Collections.unmodifiableList(quarkRangesByInputMethodID);
        this.ximServer = ximServer;
    }

    /**
     * The byte order of this client's packets.
     */
    @Override
    public ByteOrder getByteOrder() {
        return byteOrder;
    }

    @Override
    public int getClientInstance() {
        return clientInstance;
    }

    /**
     * Find a quark range based on the input method ID, then the offset.
     *
     * @param inputMethodID The ID of the input method
     * @param packetOffset The packet offset to find the quarkrange for
     * @return The QuarkRange containing `packetOffset`, if one exists for inputMethodID, null otherwise.
     */
    @Nullable
    @Override
    public IQuarkRange getQuarkRange(int inputMethodID, long packetOffset) {
        // Only the upper bound is checked. The ID must not be negative, or get throws
        // IndexOutOfBoundsException. An ID at or past the list size returns null.
        if (inputMethodID < quarkRangesByInputMethodID.size()) {
            QuarkRangesByInputMethodID quarkRangesByInputMethodID = this.quarkRangesByInputMethodID.get(inputMethodID);

            // The list may hold null entries for input method IDs that have no quark ranges.
            if (quarkRangesByInputMethodID != null) {
                return quarkRangesByInputMethodID.getQuarkRange(packetOffset);
            }
        }
        return null;
    }

    //Null when this client is not an XIM client.
    @Override
    public IClientRange getXimServer() {
        // Returns null for a client that is not an XIM client.
        return ximServer;
    }

    @Override
    public boolean isRwmClient() {
        return isRwmClient;
    }

    @Override
    public boolean isXimClient() {
        // XIM-client status is derived from whether an XIM server range was given, not stored
        // separately.
        return ximServer != null;
    }

    @Override
    public boolean isXimServer() {
        return isXimServer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public long getStartingOffset() {
        return startingOffset;
    }

    @Override
    public long getEndingOffset() {
        return endingOffset;
    }

    @Override
    public int getStartingIndex() {
        return startingIndex;
    }

    @Override
    public int getEndingIndex() {
        return endingIndex;
    }
}
