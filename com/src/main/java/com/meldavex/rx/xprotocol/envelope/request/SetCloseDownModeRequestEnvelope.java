/*
 * Converts an X SetCloseDownMode request, whose single mode value rides in the header's data byte,
 * between the raw request, its plain wire form, a compressed stream and a replay copy. The factory
 * routes its opcode to these static methods. The size is fixed at four bytes with an empty body,
 * so readBody needs only the header byte. In the compressed form the mode is the only field, sent
 * as one CloseDownMode enum value.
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
import com.meldavex.rx.xserver.clientconnector.request.RawSetCloseDownModeRequest;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetCloseDownModeRequestEnvelope extends XRequestEnvelope<RawSetCloseDownModeRequest> {

	public static final IRequestFactory<RawSetCloseDownModeRequest> factory = new IRequestFactory<RawSetCloseDownModeRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.SET_CLOSE_DOWN_MODE;
		}

		@Override
		public Enum<?> getMinorOpCode() {
			return null;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public SetCloseDownModeRequestEnvelope create(RawSetCloseDownModeRequest request) {
			return new SetCloseDownModeRequestEnvelope(request);
		}

		@Override
		public SetCloseDownModeRequestEnvelope readBody(int clientIndex, long seqNumber, byte first, int nBytes, XByteBuffer b) throws ErrorException {
			// The factory drops nBytes because readBody needs only the header byte.
			return SetCloseDownModeRequestEnvelope.readBody(clientIndex, seqNumber, first, b);
		}

		@Override
		public SetCloseDownModeRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry sequenceItem, ForwarderClientState client, XDecodeBuffer decodeBuffer) {
			return SetCloseDownModeRequestEnvelope.decode(seqNumber, sequenceItem, client, decodeBuffer);
		}

		@Override
		public RawSetCloseDownModeRequest translate(RawSetCloseDownModeRequest request, ITranslator translator) {
			// No resource id appears in this request, so translation only restamps the client
			// index and sequence number and keeps the mode.
			return new RawSetCloseDownModeRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.mode);
		}

	};

	public static SetCloseDownModeRequestEnvelope create(int clientIndex, long seqNumber, int mode)
	{
		RawSetCloseDownModeRequest request = new RawSetCloseDownModeRequest(clientIndex, seqNumber, mode);
		return new SetCloseDownModeRequestEnvelope(request);
	}

	public static SetCloseDownModeRequestEnvelope readBody(int clientIndex, long seqNumber, byte first, XByteBuffer b) throws ErrorException
	{
		// Masking with 255 makes the header byte unsigned, so the mode lies in 0..255.
		int mode = first & 255;
		RawSetCloseDownModeRequest request = new RawSetCloseDownModeRequest(clientIndex, seqNumber, mode);
		return new SetCloseDownModeRequestEnvelope(request);
	}

	// the mode travels in the header byte, so there is no body
	public static void writeBody(RawSetCloseDownModeRequest request, XByteBuffer b)
	{
	}

	public static SetCloseDownModeRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry sequenceItem, ForwarderClientState client, XDecodeBuffer decodeBuffer)
	{
		// This reads the one enum value encode wrote. No length is sent because the request size
		// never varies.
		int mode = decodeBuffer.decodeENUMasInt(CloseDownMode.class);
		RawSetCloseDownModeRequest request = new RawSetCloseDownModeRequest(client.index, seqNumber, mode);
		return new SetCloseDownModeRequestEnvelope(request);
	}

	public static void encode(RawSetCloseDownModeRequest request, ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
	{
		encodeBuffer.encodeENUMasInt(request.mode, CloseDownMode.class);
	}

	public SetCloseDownModeRequestEnvelope(RawSetCloseDownModeRequest request)
	{
		super(request);
	}

	public int getSize() {
		// The request is only the four-byte header, with no body.
		return 4;
	}

	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Zero bytes are requested because writeBody puts nothing.
		XByteBuffer b = buffer.need(0);
		writeBody(request, b);
	}

	public void encode(ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		encode(request, client, requestCache, encodeBuffer);
	}

}
