/*
 * Wraps a caller-supplied byte array in a pseudo request with client index 0 and sequence number
 * 0. It traces nothing and does not override createRealRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Pseudo request used to explicitly test bandwidth usage.
 */
public class RawBandwidthTestRequest extends RawExtensionRequest<PseudoRequestsOpCode> {


    /**
     * The annotation sizes the array from the request length as (length − 1) << 2 bytes; for
     * example, a length of 5 gives 16 bytes.
     */
    @BYTE_ARRAY("(that.length - 1) << 2")
    public final byte[] buffer;

    public RawBandwidthTestRequest(byte[] buffer) {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.BandwidthTest, 0L);
        // The array reference is stored as passed, so later changes made by the caller show
        // through.
        this.buffer = buffer;
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        // Nothing to report.
    }

    // No real request for this one.
}
