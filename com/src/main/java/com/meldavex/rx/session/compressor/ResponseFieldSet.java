package com.meldavex.rx.session.compressor;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.clientconnector.RawResponse;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * A ResponseFieldSet is a cached set of response settings consisting of the most
 * concrete subclass of XResponseEnvelope capable of representing this response fully
 * (including subclass-specific fields).
 */
public interface ResponseFieldSet<ResponseType extends RawResponse> {
    /**
     * On a hit, ResponseDecoder reads a sequence number only when this returns true.
     */
    boolean hasSequenceNumber();
    /**
     * Reply and Error make ResponseDecoder remove the queued request entry; any other code passes
     * a null requestCache.
     */
    EventCode getResponseCode();

    void encode(XResponseEnvelope<ResponseType> envelope, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer eBuffer);
    /**
     * Receives the sequence number already read by the caller, or 0 when there is none.
     */
    XResponseEnvelope<ResponseType> decode(int serverIndex, long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer dBuffer);
}
