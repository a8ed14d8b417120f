/*
 * Carries a preferred XDM host as a pseudo-request whose body is the host object in serialized
 * form, with two wire paths: readBody and writeBody for the plain padded byte layout, decode and
 * encode for the compressed stream. Both read paths keep the bytes they received. create leaves
 * them null, so getSerializedHost serializes the host on first use by getSize, writeBody or
 * encode. The static factory at the end ties the pseudo-request opcode to these static methods, so
 * a dispatcher can build, read and decode envelopes without an existing instance.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSelectXDMHostRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.xdmcp.XDMHost;

public final class SelectXDMHostRequestEnvelope extends XRequestEnvelope<RawSelectXDMHostRequest> {

	/**
	 * Total request size in bytes: a 4-byte header, a 4-byte CARD32 length, the serialized bytes
	 * and their padding. Instance writeBody subtracts the header again before asking the output
	 * buffer for space, so this sum and what the static writeBody emits must stay in step.
	 */
	public static int getSize(final RawSelectXDMHostRequest request, final byte[] serializedHost) {
		int size = 4;
		size += 4 + serializedHost.length; /* Serialized length */
		size += XByteBuffer.pad(serializedHost.length);
		return size;
	}
	
	public static SelectXDMHostRequestEnvelope create(final XDMHost preferredHost) {
		final RawSelectXDMHostRequest request = new RawSelectXDMHostRequest(preferredHost);
		return new SelectXDMHostRequestEnvelope(request, null);
	}
	
	/**
	 * Reads the plain layout in the order writeBody writes it: the CARD32 length is cast to int,
	 * then the bytes are read and the padding after them is skipped up to a 4-byte boundary. The
	 * received bytes are kept in the envelope, so sending it on needs no second serialization.
	 */
	public static SelectXDMHostRequestEnvelope readBody(final int length, final XByteBuffer decode) throws ErrorException {
		final int hostLength = (int) decode.getCARD32();
		final byte[] serializedHost = new byte[hostLength];
		decode.get(serializedHost);
		final XDMHost preferredHost = (XDMHost) CompressionUtility.deserialize(serializedHost, true);
		decode.skipPad(hostLength, 4);
		final RawSelectXDMHostRequest request = new RawSelectXDMHostRequest(preferredHost);
		return new SelectXDMHostRequestEnvelope(request, serializedHost);
	}

	public static void writeBody(final RawSelectXDMHostRequest request, final XByteBuffer encode, final byte[] serializedHost) {
		encode.putCARD32(serializedHost.length);
		encode.put(serializedHost);
		encode.putPad(serializedHost.length, 4);
	}

	/**
	 * Compressed counterpart of readBody: the length and bytes come from the decode buffer with no
	 * padding step. They must be read in the same order that encode writes them.
	 */
	public static SelectXDMHostRequestEnvelope decode(final ForwarderClientState cachedClient, final XDecodeBuffer decode) {
		final int hostLength = decode.decodeCARD32asInt(32, 8);
		final byte[] serializedHost = decode.decodeLISTofINT8(hostLength);
		final XDMHost preferredHost = (XDMHost) CompressionUtility.deserialize(serializedHost, true);
		final RawSelectXDMHostRequest request = new RawSelectXDMHostRequest(preferredHost);
		return new SelectXDMHostRequestEnvelope(request, serializedHost);
	}
	
	public static void encode(final RawSelectXDMHostRequest request, final ForwarderClientState cachedClient, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encode, final byte[] serializedHost) {
		// The 32 and 8 arguments must match those given to decodeCARD32asInt in decode, or the
		// compressed stream falls out of step.
		encode.encodeCARD32asInt(serializedHost.length, 32, 8);
		encode.encodeLISTofINT8(serializedHost);
	}
	
	/** The preferred host in serialized form, created lazily when not supplied */
	private byte[] serializedHost = null;
	
	public SelectXDMHostRequestEnvelope(final RawSelectXDMHostRequest request) {
		super(request);
	}
	
	public SelectXDMHostRequestEnvelope(final RawSelectXDMHostRequest request, final byte[] serializedHost) {
		super(request);
		this.serializedHost = serializedHost;
	}

	@Override
	public boolean hasSequenceNumber() {
		return false;
	}

	@Override
	public int getSize() {		
		return getSize(this.request, this.getSerializedHost());
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output) {
		final byte[] serializedHost = this.getSerializedHost();
		// getSize includes the 4-byte header, which is taken off here, so only the body bytes are
		// reserved.
		final int size = getSize(this.request, serializedHost) - 4; 
		final XByteBuffer encode = output.need(size);
		writeBody(this.request, encode, serializedHost);
	}
	
	@Override
	public void encode(final ForwarderClientState cachedClient, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encode) {
		final byte[] serializedHost = this.getSerializedHost();
		encode(this.request, cachedClient, requestCache, encode, serializedHost);
	}

	/**
	 * Synchronized so that concurrent getSize, writeBody and encode calls serialize the host at
	 * most once and all see the same array. This keeps the reserved size and the written length in
	 * agreement.
	 */
	private synchronized byte[] getSerializedHost() {
		if(this.serializedHost == null) {
			this.serializedHost = CompressionUtility.serialize(this.request.host, true).getBuf();
		}
		return this.serializedHost;
	}
	
	/**
	 * No sequence number and not synchronous. translate returns the request unchanged because it
	 * carries no client index to remap.
	 */
	public static final IRequestFactory<RawSelectXDMHostRequest> factory = new IRequestFactory<RawSelectXDMHostRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}

		@Override
		public Enum getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOSelectXDMHost;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public SelectXDMHostRequestEnvelope create(final RawSelectXDMHostRequest request) {
			return new SelectXDMHostRequestEnvelope(request);
		}

		@Override
		public SelectXDMHostRequestEnvelope readBody(final int clientRequestSequenceNumber, final long serverSequenceNumber, final byte data, final int length, final XByteBuffer decode) throws ErrorException {
			return SelectXDMHostRequestEnvelope.readBody(length, decode);
		}

		@Override
		public SelectXDMHostRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState cachedClient, final XDecodeBuffer decode) {
			return SelectXDMHostRequestEnvelope.decode(cachedClient, decode);
		}
		
		@Override
		public RawSelectXDMHostRequest translate(final RawSelectXDMHostRequest request, final ITranslator translator) {
			return request;
		}
	};
}
