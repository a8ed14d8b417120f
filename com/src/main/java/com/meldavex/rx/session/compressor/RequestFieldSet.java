package com.meldavex.rx.session.compressor;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * A RequestFieldSet is a cached set of request settings consisting of the most
 * concrete subclass of XRequestEnvelope capable of representing this request fully
 * (including subclass-specific fields).
 */
public interface RequestFieldSet<RequestType extends RawRequest> {
    boolean isSynchronous();

    OpCode getMajorOpCode();
    Enum getMinorOpCode();

    /**
     * On a hit, a sequence number sits between the super cache index and the field set data.
     */
    boolean hasSequenceNumber();

    /**
     * Writes only the field set specific data. The hit flag, index and any sequence number are
     * already written by the caller, and decode receives that sequence number already read.
     */
    void encode(XRequestEnvelope<RequestType> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer eBuffer);
    XRequestEnvelope<RequestType> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer dBuffer);
}
