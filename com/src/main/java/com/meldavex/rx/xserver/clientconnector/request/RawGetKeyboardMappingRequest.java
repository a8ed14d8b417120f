/*
 * Holds an X GetKeyboardMapping request: a first keycode and a count of keycodes.
 * createRealRequest passes this object to a dix GetKeyboardMappingRequest, and traceRequestData
 * prints the keycode through its own debugString and the count in decimal. equals and hashCode
 * combine both fields with RawRequest's state, and isQuery always returns true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetKeyboardMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGetKeyboardMappingRequest extends RawRequest {

    @NotNull
    public final RawKEYCODE firstKeycode;

    /**
     * An unsigned 8-bit value kept in an int, so every value from 0 to 255 stays non-negative.
     */
    @CARD8 @AUTO_CACHE
    public final int count;

    /**
     * Static, so it holds no per-request state and stays out of equals and hashCode; it carries
     * the PAD8(2) annotation.
     */
    @PAD8(2)
    private static final int pad = 0;

    public RawGetKeyboardMappingRequest(int clientIndex, long sequenceNumber, @NotNull RawKEYCODE firstKeycode, int count) {
        super(clientIndex, sequenceNumber, OpCode.GET_KEYBOARD_MAPPING);

        this.firstKeycode = firstKeycode;
        this.count = count;
    }

    @Override
    @NotNull
    public GetKeyboardMappingRequest createRealRequest(Client client) {
        return new GetKeyboardMappingRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        firstKeycode.debugString(protocolDebugBuilder);

        protocolDebugBuilder.decimal("count", count);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        RawGetKeyboardMappingRequest that = (RawGetKeyboardMappingRequest) o;

        return count == that.count && firstKeycode.equals(that.firstKeycode);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes the same two fields that equals compares, so equal requests get equal hashes.
        result = (31 * result) + firstKeycode.hashCode();
        result = (31 * result) + count;
        return result;
    }
}
