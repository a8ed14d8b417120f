/*
 * Holds the SYNC reply to SyncQueryAlarm: the alarm's counter, its value type, value, test type,
 * delta, events flag and state, plus the client index and sequence from the superclass. Enumerated
 * fields are kept as raw ints, with annotations naming the enum class and, for two of them, a
 * CARD32 wire width; an int holds any value, including one that no enum constant matches. equals,
 * hashCode and debugReplyData each cover all seven fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncAlarmState;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
    value = OpCode.SYNC, minorOpCodeClass =
    "com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode", minorOpcode = "SyncQueryAlarm"
)
public class RawSyncQueryAlarmReply
    extends
        RawSyncReply
{
    @NotNull
    public final RawCOUNTER       counter;
    @ENUM(value = SyncValueType.class, rawType = WireTypeEnum.CARD32)
    public final int            valueType;
    @NotNull
    public final RawINT64       value;
    @ENUM(value = SyncTestType.class, rawType = WireTypeEnum.CARD32)
    public final int            testType;
    @NotNull
    public final RawINT64       delta;
    @ENUM(XBoolean.class)
    public final int            events;
    @ENUM(SyncAlarmState.class)
    public final int            state;
    /**
     * Static, so the padding marker is not instance state and stays out of equals and hashCode.
     */
    @PAD8(2)
    public static final int pad = 0;

    public RawSyncQueryAlarmReply(
        int clientIndex,
        long sequence,
        @NotNull RawCOUNTER counter,
        int valueType,
        @NotNull RawINT64 value,
        int testType,
        @NotNull RawINT64 delta,
        int events,
        int state
    ) {
        super(clientIndex, sequence);
        this.counter = counter;
        this.valueType = valueType;
        this.value = value;
        this.testType = testType;
        this.delta = delta;
        this.events = events;
        this.state = state;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawSyncQueryAlarmReply that = (RawSyncQueryAlarmReply) obj;

        // The int fields are compared before the object fields, so most mismatched replies return
        // before any nested equals is called.
        if (events != that.events) return false;
        if (state != that.state) return false;
        if (testType != that.testType) return false;
        if (valueType != that.valueType) return false;
        if (!counter.equals(that.counter)) return false;
        if (!delta.equals(that.delta)) return false;
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order, multiplying the running value by 31 before each
        // add, so swapping the valueType and testType values changes the hash.
        int result = super.hashCode();
        result = 31 * result + counter.hashCode();
        result = 31 * result + valueType;
        result = 31 * result + value.hashCode();
        result = 31 * result + testType;
        result = 31 * result + delta.hashCode();
        result = 31 * result + events;
        result = 31 * result + state;
        return result;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // counter and value use the one-argument debugString, while delta passes its own label
        // "delta".
        counter.debugString(t);
        t.enumeration("value-type", valueType, SyncValueType.class);
        value.debugString(t);
        t.enumeration("test-type", testType, SyncTestType.class);
        delta.debugString(t, "delta");
        // events is written as an enumeration with the XBoolean class, not through tboolean as the
        // fence reply does.
        t.enumeration("events", events, XBoolean.class);
        t.enumeration("state", state, SyncAlarmState.class);
    }

    @Override
    public SyncOpCode getMinorOpCode() {
        return SyncOpCode.SyncQueryAlarm;
    }
}
