package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the XFixes QueryVersion request. Its body carries a major and a minor version as
 * two CARD32 values.
 */
public final class XFixesQueryVersionRequestEnvelope extends XRequestEnvelope<RawXFixesQueryVersionRequest> {
	/**
	 * Factory instance for this envelope and request.
	 */
	public static final IRequestFactory<RawXFixesQueryVersionRequest> factory = new IRequestFactory<RawXFixesQueryVersionRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XFIXES;
		}

		@Override
		public Enum getMinorOpCode() {
			return XFixesOpCode.XFixesQueryVersion;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			// Unlike the two region requests here, this request is marked synchronous. The
			// instance isSynchronous override also returns true, and the two must agree.
			return true;
		}

		@Override
		public XFixesQueryVersionRequestEnvelope create(RawXFixesQueryVersionRequest request) {
			return new XFixesQueryVersionRequestEnvelope(request);
		}

		@Override
		public XFixesQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLengthInBytes, XByteBuffer buffer) throws ErrorException {
			return XFixesQueryVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public XFixesQueryVersionRequestEnvelope decode(long forwarderSequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XFixesQueryVersionRequestEnvelope.decode(forwarderSequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXFixesQueryVersionRequest translate(RawXFixesQueryVersionRequest request, ITranslator translator) {
			// The request holds no resource ids, so only the client index and sequence number are
			// replaced. Both versions are copied as recorded.
			return new RawXFixesQueryVersionRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.majorVersion, request.minorVersion);
		}
	};

	/**
	 * Create the envelope.
	 * @param clientIndex
	 * @param sequenceNumber
	 * @param majorVersion
	 * @param minorVersion
	 * @return The envelope.
	 */
	public static XFixesQueryVersionRequestEnvelope create(int clientIndex, long sequenceNumber, int majorVersion, int minorVersion) {
		RawXFixesQueryVersionRequest request = new RawXFixesQueryVersionRequest(clientIndex, sequenceNumber, majorVersion, minorVersion);
		return new XFixesQueryVersionRequestEnvelope(request);
	}

	/**
	 * Read body from a buffer.
	 * @param clientIndex The client index.
	 * @param sequenceNumber The sequence number for the request.
	 * @param buffer
	 * @return The request envelope.
	 */
	public static XFixesQueryVersionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		// read fields
		int majorVersion = buffer.getCARD32asInt();
		// The body is 8 bytes: majorVersion then minorVersion, the same order writeBody uses.
		int minorVersion = buffer.getCARD32asInt();
		// construct and return request
		RawXFixesQueryVersionRequest request = new RawXFixesQueryVersionRequest(clientIndex, sequenceNumber, majorVersion, minorVersion);
		return new XFixesQueryVersionRequestEnvelope(request);
	}

	/**
	 * Write uncompressed request to wire.
	 * @param request
	 * @param buffer
	 */
	public static void writeBody(RawXFixesQueryVersionRequest request, XByteBuffer buffer) {
		// This must mirror readBody's order, or the two versions are swapped on the other side.
		buffer.putCARD32asInt(request.majorVersion);
		buffer.putCARD32asInt(request.minorVersion);
	}

	/**
	 * Decode from compressed format.
	 * @param sequenceNumber The sequence number assigned by the forwarder to this request.
	 * @param requestCache
	 * @param clientCache
	 * @param buffer The encoded data.
	 * @return The request envelope.
	 */
	public static XFixesQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The versions are coded as plain CARD32 values with no cache, so only the read order has
		// to match encode.
		int majorVersion;
		// @RLE=1
		// CARD32 majorVersion
		majorVersion = buffer.decodeCARD32asInt();
		int minorVersion;
		// @RLE=1
		// CARD32 minorVersion
		minorVersion = buffer.decodeCARD32asInt();
		RawXFixesQueryVersionRequest request = new RawXFixesQueryVersionRequest(clientCache.index, sequenceNumber, majorVersion, minorVersion);
		return new XFixesQueryVersionRequestEnvelope(request);
	}

	/**
	 * Encode request to compressed format.
	 * @param request
	 * @param clientCache
	 * @param requestCache
	 * @param buffer
	 */
	public static void encode(RawXFixesQueryVersionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// @RLE=1
		// CARD32 majorVersion
		buffer.encodeCARD32asInt(request.majorVersion);
		// @RLE=1
		// CARD32 minorVersion
		buffer.encodeCARD32asInt(request.minorVersion);
	}

	public XFixesQueryVersionRequestEnvelope(RawXFixesQueryVersionRequest request) {
		super(request);
	}

	/**
	 * @return True.
	 */
	@Override
	public boolean isSynchronous() {
		// Kept in line with the factory's isSynchronous, which also reports true.
		return true;
	}

	/**
	 * @return 12 (4-byte header plus 8-byte body).
	 */
	@Override
	public int getSize() {
		return 12;
	}

	/**
	 * Write uncompressed request to wire.
	 * @param buffer
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves the 8 bytes of the two CARD32 values. getSize adds the 4-byte header, giving
		// 12.
		XByteBuffer b = buffer.need(8);
		writeBody(request, b);
	}

	/**
	 * Encode request to compressed format.
	 * @param clientCache
	 * @param requestCache
	 * @param buffer
	 */
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
