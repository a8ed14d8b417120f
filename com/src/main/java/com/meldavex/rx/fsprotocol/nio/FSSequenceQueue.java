package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

import java.util.LinkedList;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains the ordered sequence number/opcode pairs of the font server requests that have been sent to the X Font Server. We
 * use this queue to match response data to request opcodes.
 *
 */
final class FSSequenceQueue {

    /*============================================================================================================================
    | Instance Data
    \---------------------------------------------------------------------------------------------------------------------------*/
    @NotNull
    private final Queue<FSSequenceQueueEntry> queue = new LinkedList<FSSequenceQueueEntry>();

    /**
     * Not part of equals or hashCode, which compare only the pending entries. It lets a repeated
     * lookup for the same sequence number still find the entry after it has left the queue.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private FSSequenceQueueEntry lastEntryRemoved;

    /*============================================================================================================================
    | Public | Instance Methods
    \---------------------------------------------------------------------------------------------------------------------------*/
    public void add(long sequenceNumber, FSOpCode majorOpCode, @Nullable Enum minorOpCode){
        // Appended in the order the requests are sent. Duplicate or out-of-order sequence numbers
        // are not checked here.
        FSSequenceQueueEntry entry = new FSSequenceQueueEntry(sequenceNumber, majorOpCode, minorOpCode);
        queue.add(entry);
    }

    /**
     * If a sequence number/opcode combination exists at the beginning of this queue for the provided sequence number, pull it
     * out of the queue and return it. Otherwise, return null.
     * @param sequenceNumber The sequence number whose request's opcodes we want to return, and possibly remove.
     * @param nullResultOK If false, then we will blow up if we can't find the opcodes (a sign that either there is
     *                     one or more unanswered request for the given sequence number somewhere in the queue, or the queue is
     *                     out of sync). If true, then we will return null if we can't find the opcodes.
     * @return sequenceNumber's opcodes, or, if nullResultOK is true, potentially null.
     */
    @Nullable
    public FSSequenceQueueEntry remove(long sequenceNumber, boolean nullResultOK) {

        // A second consecutive call for the same sequence number returns the entry that was removed last.
        if (lastEntryRemoved != null && lastEntryRemoved.sequenceNumber == sequenceNumber) {
            return lastEntryRemoved;
        } else {
            // Cleared as soon as a different sequence number is asked for, so only the most recent
            // removal can be returned a second time.
            lastEntryRemoved = null;
        }

        FSSequenceQueueEntry entry = null;

        if (! queue.isEmpty()) {
            // Only the head is examined. Entries are kept in send order, so a reply whose request
            // is not at the head yields null or an exception, and the queue is left unchanged.
            if (queue.peek().sequenceNumber == sequenceNumber) {
                entry = queue.remove();
                lastEntryRemoved = entry;
                // We found the requested sequence number's opcodes.
            }
        }

        // Thrown for an empty queue or a head mismatch. Nothing has been removed at this point.
        if (entry == null && ! nullResultOK) {
            // We failed to find the opcode, but nullResultOK is false. The caller did not expect that behavior.
            throw new IllegalStateException("expected to find reply's sequence number " + sequenceNumber
                    +" at beginning of sequence number queue; queue size=" +queue.size());
        }

        return entry;
    }

    /*============================================================================================================================
    | Overriding Methods - java.lang.Object
    \---------------------------------------------------------------------------------------------------------------------------*/
    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FSSequenceQueue that = (FSSequenceQueue) o;

        return queue.equals(that.queue);
    }

    @Override
    public int hashCode() {
        return queue.hashCode();
    }
}
