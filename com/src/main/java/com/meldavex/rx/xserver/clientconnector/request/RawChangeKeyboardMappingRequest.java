/*
 * Holds one decoded ChangeKeyboardMapping request as immutable public fields and connects it to
 * the rest of the server. createRealRequest hands the record and its owning Client to the
 * ChangeKeyboardMappingRequest constructor. getDetail exposes keycodeCount, and traceRequestData
 * writes the fields to a ProtocolDebugBuilder in wire order. equals and hashCode cover the
 * base-class state plus every field, so two instances built from equal values compare equal.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ChangeKeyboardMappingRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ChangeKeyboardMapping request as read from the wire; the fields keep the order of its envelope.
 */
public class RawChangeKeyboardMappingRequest extends RawRequest {

    @DETAIL @CARD8 public final int keycodeCount;

    @NotNull public final RawKEYCODE firstKeyCode;

    @CARD8 public final int keysymsPerKeycode;

    /**
     * The array is stored as passed, not copied, so later changes to it show through here and in
     * equals and hashCode. In X11 terms it holds keycodeCount × keysymsPerKeycode keysyms, keycode
     * by keycode; for example, 2 keycodes with 4 keysyms each give 8 ints.
     */
    @NotNull public final int[] symbols;

    public RawChangeKeyboardMappingRequest(int clientIndex, long sequenceNumber, int keycodeCount, @NotNull RawKEYCODE firstKeyCode, int keysymsPerKeycode, @NotNull int[] symbols) {
        super(clientIndex, sequenceNumber, OpCode.CHANGE_KEYBOARD_MAPPING);

        this.keycodeCount = keycodeCount;
        this.firstKeyCode = firstKeyCode;
        this.keysymsPerKeycode = keysymsPerKeycode;
        this.symbols = symbols;
    }

    @Override
    public int getDetail() {
        return keycodeCount;
    }

    @NotNull
    @Override
    public ChangeKeyboardMappingRequest createRealRequest(Client client) {
        return new ChangeKeyboardMappingRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("keycodeCount", keycodeCount);
        firstKeyCode.debugString(t, "firstKeyCode");
        t.decimal("keysymsPerKeycode", keysymsPerKeycode);
        t.array("symbols", symbols);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawChangeKeyboardMappingRequest that = (RawChangeKeyboardMappingRequest) o;

        // Arrays.equals compares symbols by content; comparing the array by reference would make
        // two equal decodings differ.
        return keycodeCount == that.keycodeCount
                && firstKeyCode.equals(that.firstKeyCode)
                && keysymsPerKeycode == that.keysymsPerKeycode
                && Arrays.equals(symbols, that.symbols);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + keycodeCount;
        result = 31 * result + firstKeyCode.hashCode();
        result = 31 * result + keysymsPerKeycode;
        result = 31 * result + Arrays.hashCode(symbols);
        return result;
    }
}
