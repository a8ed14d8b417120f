/*
 * Holds the SYNC reply to SyncListSystemCounters: a counter count and an array of system-counter
 * records, on top of the client index and sequence kept by the superclass. Equality, hashing and
 * debug output all cover both the count and the array.
 */
package com.meldavex.rx.xserver.clientconnector.reply.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawSYSTEMCOUNTER;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
    value = OpCode.SYNC, minorOpCodeClass =
    "com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode", minorOpcode = "SyncListSystemCounters"
)
public class RawSyncListSystemCountersReply
    extends
        RawSyncReply
{
    @INT32
    public final int            nCounters;
    @PAD32(5)
    public static final int pad = 0;
    /**
     * The annotation gives the array's length source as the string "that.nCounters", so renaming
     * the nCounters field means updating this string too.
     */
    @OBJECT_ARRAY("that.nCounters")
    public final RawSYSTEMCOUNTER[] counters;

    public RawSyncListSystemCountersReply(
        int clientIndex,
        long sequence,
        int nCounters,
        RawSYSTEMCOUNTER[] counters
    ) {
        // Count and array are stored as given; nothing here compares nCounters with
        // counters.length, so each takes part in equality on its own.
        super(clientIndex, sequence);
        this.nCounters = nCounters;
        this.counters = counters;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        RawSyncListSystemCountersReply that = (RawSyncListSystemCountersReply) obj;
        // Arrays.equals goes element by element through RawSYSTEMCOUNTER.equals, so two replies
        // whose arrays hold equal but distinct counter objects compare equal.
        return nCounters == that.nCounters &&
               Arrays.equals(counters, that.counters);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + nCounters;
        result = 31 * result + Arrays.hashCode(counters);
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("nCounters", nCounters);
        // Each element arrives as Object, is cast back to RawSYSTEMCOUNTER and writes itself into
        // the same builder.
        t.iteration("counters", this.counters, new IArrayElementDebug() {
            @Override
            public void debugElement(int i, Object o) {
               ((RawSYSTEMCOUNTER) o).debugString(t);
            }
        });
    }

    @Override
    public SyncOpCode getMinorOpCode() {
        return SyncOpCode.SyncListSystemCounters;
    }

}
