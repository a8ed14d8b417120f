/*
 * Delivers a string that the input method commits to one client, as a sequenced event without a
 * send-event flag. The body is the string alone. Logging prints the string, and equality and
 * hashing add it to the fields compared by the sequenced base class.
 */
package com.meldavex.rx.xserver.clientconnector.event.rxaim;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input method event: the input method commits this string to the focused client. It travels
 * serialized, so the envelope carries it as a length and a byte block.
 */
@EventProtocol(value = EventCode.XIM_CommitString, hasSendEvent = false)
public class RawXimCommitStringEvent extends RawEventWithSequence {

    @NotNull
    public final String commitString;

    public RawXimCommitStringEvent(int clientIndex, long sequenceNumber, @NotNull String commitString) {
        // The send-event flag is fixed at false, matching hasSendEvent = false in the protocol
        // annotation.
        super(clientIndex, EventCode.XIM_CommitString, false, sequenceNumber);
        this.commitString = commitString;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        t.string("commit-string", commitString);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXimCommitStringEvent that = (RawXimCommitStringEvent) o;

        // The string is declared @NotNull, so equals is called on it without a null check; an
        // empty string is a valid value and compares like any other.
        return commitString.equals(that.commitString);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the string's hash into the base hash, consistent with the equals above.
        result = 31 * result + commitString.hashCode();
        return result;
    }
}
