/*
 * Holds a set of alarm attributes in which a six-bit valueMask decides which of six optional
 * fields are present, one bit per field in declaration order. The @IF conditions and the checks in
 * debugString test the same bits, so a field is read and printed only when its bit is set. equals
 * and hashCode cover every field whatever the mask, and getPadLength hands the mask to the padding
 * helper shared with RawGC_ATTRIBUTES.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.sync.structures.AlarmAttributes;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw ALARM_ATTRIBUTES structure.
 * <p/>
 * Instance of {@link com.meldavex.rx.xserver.extensions.sync.structures.AlarmAttributes}
 */
@DataTypeProtocol
public class RawALARM_ATTRIBUTES implements Serializable {
    /**
     * Bits 0x01 through 0x20, one per optional field; a mask of 0x05, for example, means only
     * counter and value are present.
     */
    public static final int VALID_BITS_MASK = 0x003F;
    /**
     * The complement, 0xFFFFFFC0, selects every bit that names no field.
     */
    public static final int INVALID_BITS_MASK = ~VALID_BITS_MASK;

    @CARD32
    @BITSIZE(6)
    public final int valueMask;

    @IF("(that.valueMask & 0x0001) != 0")  // CounterBit
    public final RawCOUNTER counter;      // CARD32

    @IF("(that.valueMask & 0x0002) != 0")  // ValueTypeBit
    @ENUM(value = SyncValueType.class, rawType = WireTypeEnum.CARD32)
    public final int valueType;

    @IF("(that.valueMask & 0x0004) != 0") // ValueBit
    public final RawINT64 value;

    @IF("(that.valueMask & 0x0008) != 0") // TestTypeBit
    @ENUM(value = SyncTestType.class, rawType = WireTypeEnum.CARD32)
    public final int testType;

    @IF("(that.valueMask & 0x0010) != 0") //  DeltaBit
    public final RawINT64 delta;

    @IF("(that.valueMask & 0x0020) != 0") //  EventsBit
    @ENUM(value = XBoolean.class, rawType = WireTypeEnum.CARD32)
    public final int events;

    public RawALARM_ATTRIBUTES(
            final int valueMask,
            final RawCOUNTER counter,
            final int valueType,
            final RawINT64 value,
            final int testType,
            final RawINT64 delta,
            final int events) {
        this.valueMask = valueMask;
        this.counter = counter;
        this.valueType = valueType;
        this.value = value;
        this.testType = testType;
        this.delta = delta;
        this.events = events;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        RawALARM_ATTRIBUTES that = (RawALARM_ATTRIBUTES) obj;

        // The int fields are compared even when their mask bit is clear, so two instances with the
        // same mask are equal only if their unused ints also match.
        if (events != that.events) return false;
        if (testType != that.testType) return false;
        if (valueMask != that.valueMask) return false;
        if (valueType != that.valueType) return false;
        // An object field may be null when its bit is clear, hence the null-aware comparisons here
        // and in hashCode.
        if (counter != null ? !counter.equals(that.counter) : that.counter != null) return false;
        if (delta != null ? !delta.equals(that.delta) : that.delta != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = valueMask;
        result = 31 * result + (counter != null ? counter.hashCode() : 0);
        result = 31 * result + valueType;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + testType;
        result = 31 * result + (delta != null ? delta.hashCode() : 0);
        result = 31 * result + events;
        return result;
    }

    /**
     * Any object field whose bit is set must be non-null, because it is dereferenced without a
     * null check; fields whose bit is clear are skipped entirely.
     */
    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumSet("value-mask", valueMask, AlarmAttributes.class);
        if ((valueMask & 0x001) != 0)
            counter.debugString(protocolDebugBuilder);
        if ((valueMask & 0x002) != 0)
            protocolDebugBuilder.enumeration("value-type", valueType, SyncValueType.class);
        if ((valueMask & 0x004) != 0)
            value.debugString(protocolDebugBuilder);
        if ((valueMask & 0x008) != 0)
            protocolDebugBuilder.enumeration("test-type", testType, SyncTestType.class);
        if ((valueMask & 0x010) != 0)
            delta.debugString(protocolDebugBuilder, "delta");
        if ((valueMask & 0x020) != 0)
            protocolDebugBuilder.enumeration("events", events, XBoolean.class);
    }

    /**
     * Delegates to the shared helper, passing this structure's mask and its own invalid-bit mask
     * in place of the GC one.
     */
    public int getPadLength(int length, int allFields) {
        return RawGC_ATTRIBUTES.getPadLength(length, allFields, valueMask, INVALID_BITS_MASK);
    }
}
