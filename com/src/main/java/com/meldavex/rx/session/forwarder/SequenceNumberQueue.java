package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.LinkedList;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains a queue (a FIFO 'stack') of sequence numbers for requests.
 * This is used to help rewrite event and reply sequence numbers.
 */
public class SequenceNumberQueue {

    /**
     * Entries stay in the order they were added; only synchronous requests get one.
     */
    @NotNull private final Queue<SequenceNumberQueueEntry> queue = new LinkedList<>();

    /**
     * Not part of equality: equals and hashCode compare only the queued entries.
     */
    @OmitFromEqualsAndHashCode
    @Nullable private SequenceNumberQueueEntry lastEntryRemoved;

    @Nullable
    public SequenceNumberQueueEntry add(XRequestEnvelope envelope) {
        // Asynchronous requests get no entry and return null. Extension requests also record the
        // minor opcode.
        if (envelope.isSynchronous()) {
            RawRequest request = envelope.getRequest();
            if (envelope.isExtension()) {
                RawExtensionRequest extensionRequest = (RawExtensionRequest) request;
                return add(request.sequenceNumber, request.getOpcode(), extensionRequest.getMinorOpcode());
            }
            else {
                return add(request.sequenceNumber, request.getOpcode(), null);
            }
        }
        return null;
    }

    public SequenceNumberQueueEntry add(long sequenceNumber, OpCode majorOpCode, @Nullable Enum minorOpCode) {
        SequenceNumberQueueEntry entry = new SequenceNumberQueueEntry(sequenceNumber, majorOpCode, minorOpCode);
        queue.add(entry);
        return entry;
    }

    /**
     * Only the head can match. Asking again for the number just removed returns the same entry
     * without touching the queue, so several responses sharing one number all find it. On a miss
     * this throws unless nullResultOK is true.
     */
    @Nullable
    public SequenceNumberQueueEntry remove(long sequenceNumber, boolean nullResultOK) {

        // The last one removed may be needed again, so handle that case specifically
        if (lastEntryRemoved != null && lastEntryRemoved.sequenceNumber == sequenceNumber) {
            return lastEntryRemoved;
        }
        // Any other number clears the saved entry, so asking later for an older number misses.
        lastEntryRemoved = null;

        // Remove (and save) the entry from the head of the queue, if it's the
        // one we need.
        SequenceNumberQueueEntry entry = null;
        if (!queue.isEmpty() && queue.peek().sequenceNumber == sequenceNumber) {
            entry = queue.remove();
            lastEntryRemoved = entry;
        }

        // If we got a null result and it shouldn't be null, throw an exception.
        if (entry == null && !nullResultOK) {
            throw new IllegalStateException("expected to find reply's sequence number " + sequenceNumber + " at beginning of sequence number queue; queue size=" + queue.size());
        }

        return entry;
    }

    /**
     * When an error occurs, any prior sequence numbers are gone.
     */
    public void discardEntriesUpTo(long sequenceNumber) {
        // The entry with the given number is kept. If no entry has that number, the queue ends up
        // empty.
        while (!queue.isEmpty()) {
            if (queue.peek().sequenceNumber == sequenceNumber) {
                break;
            }
            queue.remove();
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SequenceNumberQueue that = (SequenceNumberQueue) o;
        return queue.equals(that.queue);
    }

    @Override
    public int hashCode() {
        return queue.hashCode();
    }
}
