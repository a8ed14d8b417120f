/*
 * Carries the pseudo QueryPlaceHolder request, which has no body bytes: its only content is a
 * client index and a sequence number. The factory marks it as taking a sequence number. Each entry
 * point builds the request from the values it is given rather than from the buffer, so raw reads,
 * compressed decodes and replay translation differ only in where those two values come from.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawQueryPlaceHolderRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryPlaceHolderRequestEnvelope extends XRequestEnvelope<RawQueryPlaceHolderRequest> {

    public static final IRequestFactory<RawQueryPlaceHolderRequest> factory = new IRequestFactory<RawQueryPlaceHolderRequest>() {
        @Override public OpCode getMajorOpCode() { return OpCode.PSEUDO_REQUEST; }
        @Override public Enum getMinorOpCode() { return PseudoRequestsOpCode.PSEUDOQueryPlaceHolder; }
        // Unlike the Paint and RemoveFont factories, this one reports a sequence number, and
        // readBody, decode and translate all place that number in the request they build.
        @Override public boolean hasSequenceNumber() { return true; }
        @Override public boolean isSynchronous() { return false; }


        @Override public QueryPlaceHolderRequestEnvelope create(RawQueryPlaceHolderRequest request) {
            return new QueryPlaceHolderRequestEnvelope(request);
        }

        @Override public QueryPlaceHolderRequestEnvelope readBody(int zClientIndex, long sequenceNumber, byte clientByteOrder, int bytesAvailable, XByteBuffer buffer) throws ErrorException {
            return QueryPlaceHolderRequestEnvelope.readBody(zClientIndex, sequenceNumber, buffer);
        }

        public QueryPlaceHolderRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return QueryPlaceHolderRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Ignores both fields of the incoming request and takes the client index and sequence
        // number from the translator, so a replayed placeholder carries the playback session's
        // numbering.
        @Override public RawQueryPlaceHolderRequest translate(RawQueryPlaceHolderRequest request, ITranslator translator) {
            return new RawQueryPlaceHolderRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };

    public static QueryPlaceHolderRequestEnvelope create(int zClientIndex, long sequenceNumber) {
        RawQueryPlaceHolderRequest request = new RawQueryPlaceHolderRequest(zClientIndex, sequenceNumber);
        return new QueryPlaceHolderRequestEnvelope(request);
    }

    /**
     * The buffer is not read because the body is empty. The client index and sequence number
     * passed in by the factory's readBody become the request's fields.
     */
    public static QueryPlaceHolderRequestEnvelope readBody(int zClientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        RawQueryPlaceHolderRequest request = new RawQueryPlaceHolderRequest(zClientIndex, sequenceNumber);
        return new QueryPlaceHolderRequestEnvelope(request);
    }

    /**
     * No body bytes, which matches the zero bytes the instance writeBody reserves.
     */
    public static void writeBody(RawQueryPlaceHolderRequest request, XByteBuffer buffer) {
       
    }

	public static QueryPlaceHolderRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The client index comes from clientCache.index, not from the stream. Nothing is consumed
		// from the buffer, which matches encode writing no bits.
		RawQueryPlaceHolderRequest request = new RawQueryPlaceHolderRequest(clientCache.index, sequenceNumber);
		return new QueryPlaceHolderRequestEnvelope(request);
	}

	/**
	 * Writes no bits, since decode rebuilds the request only from the client state and the
	 * sequence number it is handed.
	 */
	public static void encode(RawQueryPlaceHolderRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

	}

    public QueryPlaceHolderRequestEnvelope(RawQueryPlaceHolderRequest request) {
        super(request);

    }

    public int getSize() {
        // 4 with no body bytes on top, consistent with writeBody reserving 0.
        return 4;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        XByteBuffer b = buffer.need(0);
        QueryPlaceHolderRequestEnvelope.writeBody(request, b);

    }

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		QueryPlaceHolderRequestEnvelope.encode(request, clientCache, requestCache, buffer);
	}
}
