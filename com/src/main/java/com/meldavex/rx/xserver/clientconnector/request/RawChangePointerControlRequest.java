/*
 * Carries one decoded ChangePointerControl request: three signed 16-bit values and two flags that
 * the tracer prints as XBoolean names. The constructor passes the client index, the sequence
 * number and the CHANGE_POINTER_CONTROL opcode to RawRequest. createRealRequest wraps this record
 * with a Client in a ChangePointerControlRequest. equals and hashCode extend the base-class
 * versions field by field, so the two stay consistent.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ChangePointerControlRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ChangePointerControl request as read from the wire; the fields keep the order of its envelope.
 */
public class RawChangePointerControlRequest extends RawRequest {

    @INT16 public final short numerator;

    @INT16 public final short denominator;

    @INT16 public final short threshold;

    /**
     * Kept as the raw int from the wire rather than converted to XBoolean, so equals and hashCode
     * compare the number itself; the enum name appears only in traceRequestData.
     */
    @CARD8 @ENUM(XBoolean.class) public final int doAcceleration;

    @CARD8 @ENUM(XBoolean.class) public final int doThreshold;

    /**
     * The constructor stores all five values unchanged; any narrowing to short is already done by
     * the caller.
     */
    public RawChangePointerControlRequest(int clientIndex, long sequenceNumber, short numerator, short denominator, short threshold, int doAcceleration, int doThreshold) {
        super(clientIndex, sequenceNumber, OpCode.CHANGE_POINTER_CONTROL);

        this.numerator = numerator;
        this.denominator = denominator;
        this.threshold = threshold;
        this.doAcceleration = doAcceleration;
        this.doThreshold = doThreshold;
    }

    @NotNull
    @Override
    public ChangePointerControlRequest createRealRequest(Client client) {
        return new ChangePointerControlRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("numerator", numerator);
        t.decimal("denominator", denominator);
        t.decimal("threshold", threshold);
        t.enumeration("doAcceleration", doAcceleration, XBoolean.class);
        t.enumeration("doThreshold", doThreshold, XBoolean.class);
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

        RawChangePointerControlRequest that = (RawChangePointerControlRequest) o;

        return numerator == that.numerator
                && denominator == that.denominator
                && threshold == that.threshold
                && doAcceleration == that.doAcceleration
                && doThreshold == that.doThreshold;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The short fields widen with sign extension, so a numerator of -1 adds -1, not 65535, to
        // 31 × the previous result. Equal fields therefore always give equal hashes.
        result = 31 * result + numerator;
        result = 31 * result + denominator;
        result = 31 * result + threshold;
        result = 31 * result + doAcceleration;
        result = 31 * result + doThreshold;
        return result;
    }
}
