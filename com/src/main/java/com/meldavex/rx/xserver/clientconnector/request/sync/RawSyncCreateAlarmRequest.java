/*
 * Holds the decoded fields of a SYNC extension CreateAlarm request: an alarm id, an attributes
 * block and an optional trailing int array of padding. createRealRequest wraps this object and the
 * client in a SyncCreateAlarmRequest, and traceExtensionRequestData writes the alarm and then the
 * attributes to the protocol debug output. Equality and hashing combine the base request fields
 * with alarm and attributes, while pad is deliberately left out.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncCreateAlarmRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncCreateAlarmRequest extends RawExtensionRequest<SyncOpCode> {
    /**
     * Fixed-size byte count handed to the attributes' pad-length computation in getPadLength;
     * changing it changes how many pad words are expected.
     */
    public static final int FIXED_BYTES = 12;

    @NotNull
    public final RawALARM alarm;

    @NotNull
    public final RawALARM_ATTRIBUTES attributes;

    /**
     * Read as INT32 values whose count comes from getPadLength(length, attributes), and only when
     * valueMask has a bit inside INVALID_BITS_MASK, so it may be absent; equals and hashCode
     * ignore it, so requests differing only in padding compare equal.
     */
    @OBJECT_ARRAY(
            value = "RawSyncCreateAlarmRequest.getPadLength(that.length, that.attributes)",
            rawType = WireTypeEnum.INT32
    )
    @OmitFromEqualsAndHashCode
    @IF("(that.attributes.valueMask & RawALARM_ATTRIBUTES.INVALID_BITS_MASK) != 0")
    public final int[] pad;

    public RawSyncCreateAlarmRequest(int clientIndex, long xrequestLength, @NotNull RawALARM alarm, @NotNull RawALARM_ATTRIBUTES attributes, int[] pad) {
        super(clientIndex, OpCode.SYNC, SyncOpCode.SyncCreateAlarm, xrequestLength);
        this.alarm = alarm;
        this.attributes = attributes;
        this.pad = pad;
    }

    @NotNull
    @Override
    public SyncCreateAlarmRequest createRealRequest(Client client) {
        return new SyncCreateAlarmRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        alarm.debugString(protocolDebugBuilder);
        attributes.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawSyncCreateAlarmRequest that = (RawSyncCreateAlarmRequest) o;

        if (!alarm.equals(that.alarm)) return false;
        return attributes.equals(that.attributes);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + alarm.hashCode();
        result = 31 * result + attributes.hashCode();
        return result;
    }

    /**
     * Static so the OBJECT_ARRAY expression on pad can call it by class name; it only forwards the
     * request length and FIXED_BYTES to the attributes object, which does the actual computation.
     */
    public static int getPadLength(int length, @NotNull RawALARM_ATTRIBUTES attributes) {
        return attributes.getPadLength(length, FIXED_BYTES);
    }
}
