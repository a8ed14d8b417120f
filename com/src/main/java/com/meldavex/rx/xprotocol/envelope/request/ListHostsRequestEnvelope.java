/*
 * Wraps a list-hosts request, which carries nothing beyond its client index and sequence number.
 * Its size is the 4-byte header alone, so readBody consumes no bytes, and writeBody and encode
 * emit nothing. decode builds the request from the client state's index and the given sequence
 * number without reading any bits. The factory marks the request as synchronous and carrying a
 * sequence number, and its translate rebuilds it under the translator's client index and sequence
 * number.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawListHostsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ListHostsRequestEnvelope extends XRequestEnvelope<RawListHostsRequest> {

    public static ListHostsRequestEnvelope create(final int clientIndex, final long sequenceNumber) {
        final RawListHostsRequest req = new  RawListHostsRequest(clientIndex, sequenceNumber);
        return new ListHostsRequestEnvelope(req);
    }

    /**
     * Reads nothing from xbb, since the request has no body bytes.
     */
    public static ListHostsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer xbb) throws ErrorException {
        final RawListHostsRequest req = new  RawListHostsRequest(clientIndex, sequenceNumber);
        return new ListHostsRequestEnvelope(req);
    }

    public static void writeBody(final RawListHostsRequest listHostsRequest, final XByteBuffer xbb) {
    }

    /**
     * Reads no bits, matching encode, which writes none. The client index comes from clientCache.
     */
    public static ListHostsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xdb) {
        final RawListHostsRequest raw = new RawListHostsRequest(clientCache.index, sequenceNumber);
        return new ListHostsRequestEnvelope(raw);
    }

    /**
     * Emits nothing; any field added here would have to be read back by decode at the same point
     * in the stream.
     */
    public static void encode(final RawListHostsRequest listHostsRequest, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xeb) {
    }
    /**
     * Factory for creating an instance of this class.
     */
    public static final IRequestFactory<RawListHostsRequest> factory = new IRequestFactory<RawListHostsRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.LIST_HOSTS;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public ListHostsRequestEnvelope create(final RawListHostsRequest request) {
            return new ListHostsRequestEnvelope(request);
        }

        // Forwards to the static readBody; data and size are not needed for an empty body.
        public ListHostsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte data, final int size, final XByteBuffer xbb) throws ErrorException {
            return ListHostsRequestEnvelope.readBody(clientIndex, sequenceNumber, xbb);
        }

        public ListHostsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xdb){
            return ListHostsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xdb);
        }

        // Nothing is carried over from the old request because it has no fields; only the
        // translator's client index and sequence number are used.
        public RawListHostsRequest translate(final RawListHostsRequest request, final ITranslator translator) {
             return new RawListHostsRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };

    public ListHostsRequestEnvelope(final RawListHostsRequest listHostsRequest ) {
        super(listHostsRequest);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * The header alone, with no body bytes after it.
     */
    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves zero bytes because the body is empty, and the static writeBody then writes
        // nothing into the buffer.
        final int bodyLength = 0;
        final XByteBuffer xbb = output.need(bodyLength);
        ListHostsRequestEnvelope.writeBody(this.request, xbb);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xeb){
        ListHostsRequestEnvelope.encode(this.request, clientCache, requestCache, xeb);
    }
}
