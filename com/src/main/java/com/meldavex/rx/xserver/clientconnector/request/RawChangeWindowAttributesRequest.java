/*
 * Carries a decoded X ChangeWindowAttributes request: a target window, an attribute set driven by
 * a value mask, and an optional trailing pad array. The pad is read only when the mask has a bit
 * in RawWINDOW_ATTRIBUTES.INVALID_BITS_MASK. Its length in four-byte units comes from
 * getPadLength, which hands the request length and FIXED_BYTES to the attribute set.
 * createRealRequest passes the record to ChangeWindowAttributesRequest, and equality ignores the
 * pad.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW_ATTRIBUTES;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ChangeWindowAttributesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawChangeWindowAttributesRequest extends RawRequest {

    /**
     * The byte count of the request ahead of the attribute values. getPadLength subtracts it when
     * working out how much of the request length is left over as padding.
     */
    public static final int FIXED_BYTES = 12;

    @NotNull
    final public RawWINDOW wid;

    @NotNull
    final public RawWINDOW_ATTRIBUTES attributes;

    /**
     * A 'pad', if needed - ie, if the valuemask has a bit set in
     * RawWINDOW_ATTRIBUTES.INVALID_BITS_MASK.
     */
    @OBJECT_ARRAY(
            value = "RawChangeWindowAttributesRequest.getPadLength(that.length, that.attributes)",
            rawType = WireTypeEnum.INT32)
    @IF("(that.attributes.valueMask & RawWINDOW_ATTRIBUTES.INVALID_BITS_MASK) != 0")
    @OmitFromEqualsAndHashCode
    public final int[] pad;

    /**
     * The pad is stored as given and takes no part in equals or hashCode.
     */
    public RawChangeWindowAttributesRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW wid, @NotNull RawWINDOW_ATTRIBUTES attributes, int[] pad) {
        super(clientIndex, sequenceNumber, OpCode.CHANGE_WINDOW_ATTRIBUTES);
        this.wid = wid;
        this.attributes = attributes;
        this.pad = pad;
    }

    @Override
    @NotNull
    public ChangeWindowAttributesRequest createRealRequest(Client client) {
        return new ChangeWindowAttributesRequest(client, this);
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        wid.debugString(protocolDebugBuilder, "window");
        attributes.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawChangeWindowAttributesRequest that = (RawChangeWindowAttributesRequest) o;

        if (!attributes.equals(that.attributes)) return false;
        if (!wid.equals(that.wid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + wid.hashCode();
        result = 31 * result + attributes.hashCode();
        return result;
    }

    /**
     * Return the pad length of a ChangeWindowAttributes request.
     * @param length is the length field of the request
     * @return pad length in 4-byte units
     */
    public static int getPadLength(int length, @NotNull RawWINDOW_ATTRIBUTES attributes) {
        // Delegates to the attribute set, passing FIXED_BYTES so that only the bytes after the
        // fixed part are counted.
        return attributes.getPadLength(length, FIXED_BYTES);
    }
}
