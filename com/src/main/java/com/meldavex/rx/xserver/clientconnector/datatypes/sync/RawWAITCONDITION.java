/*
 * Immutable value holding one wait condition: a counter, a value-type code, a wait value, a
 * test-type code and an event threshold, all serializable. The two int fields carry enum codes,
 * which their annotations tie to SyncValueType and SyncTestType and mark as CARD32 on the wire.
 * equals, hashCode and debugString each read all five fields. A field added later must therefore
 * be added to all three methods.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawWAITCONDITION implements Serializable {
    public static final int SIZE_IN_QUADS = 7;
    @NotNull
    public final RawCOUNTER counter;
    @ENUM(value = SyncValueType.class, rawType = WireTypeEnum.CARD32) // of type SyncValueType
    public final int valueType;
    @NotNull
    public final RawINT64 waitValue;
    @ENUM(value = SyncTestType.class, rawType = WireTypeEnum.CARD32) // of type SyncTestType
    public final int testType;
    @NotNull
    public final RawINT64 eventThreshold;

    public RawWAITCONDITION(
            @NotNull RawCOUNTER counter,
            int valueType,// of type SyncValueType
            @NotNull RawINT64 waitValue,
            int testType,// of type SyncTestType
            @NotNull RawINT64 eventThreshold) {
        this.counter = counter;
        this.valueType = valueType;
        this.waitValue = waitValue;
        this.testType = testType;
        this.eventThreshold = eventThreshold;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawWAITCONDITION that = (RawWAITCONDITION) o;

        if (testType != that.testType) return false;
        if (valueType != that.valueType) return false;
        if (!counter.equals(that.counter)) return false;
        if (!eventThreshold.equals(that.eventThreshold)) return false;
        if (!waitValue.equals(that.waitValue)) return false;

        return true;
    }

    /**
     * Folds the five fields in declaration order with multiplier 31. Because of that order,
     * swapping the valueType and testType values changes the hash.
     */
    @Override
    public int hashCode() {
        int result = counter.hashCode();
        result = 31 * result + valueType;
        result = 31 * result + waitValue.hashCode();
        result = 31 * result + testType;
        result = 31 * result + eventThreshold.hashCode();
        return result;
    }

    /**
     * Writes the fields in declaration order. The two codes are turned into enum names through
     * SyncValueType and SyncTestType, and the two 64-bit values get explicit labels; the counter
     * is passed no label.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t) {
        counter.debugString(t);
        t.enumeration("value-type", valueType, SyncValueType.class);
        waitValue.debugString(t, "wait-value");
        t.enumeration("test-type", testType, SyncTestType.class);
        eventThreshold.debugString(t, "event-threshold");
    }
}
