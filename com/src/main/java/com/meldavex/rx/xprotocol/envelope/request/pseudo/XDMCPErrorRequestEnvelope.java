/*
 * Carries an RXError as a pseudo request by turning it into a byte array with CompressionUtility
 * and sending that array with a length prefix. The factory's readBody and decode rebuild the
 * RXError from received bytes and keep those bytes in the envelope. create and the one-argument
 * constructor leave the bytes unset, and getSerializedError fills them on first use by getSize,
 * writeBody or encode. On the plain wire the array is padded to a 4-byte boundary, while the
 * compressed stream sends it with no padding.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawXDMCPErrorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Pseudo request that carries a serialized RXError.
 */

public final class XDMCPErrorRequestEnvelope extends XRequestEnvelope<RawXDMCPErrorRequest> {

	/**
	 * Get the request factory for this request.
	 */
	static public final IRequestFactory<RawXDMCPErrorRequest> factory = new IRequestFactory<RawXDMCPErrorRequest>() {

		public OpCode getMajorOpCode() { return OpCode.PSEUDO_REQUEST; }
        public Enum getMinorOpCode() { return PseudoRequestsOpCode.PSEUDOXDMCPError; }
		public boolean hasSequenceNumber() { return false; }
		public boolean isSynchronous() { return false; }
        public XDMCPErrorRequestEnvelope create(RawXDMCPErrorRequest request) { return new XDMCPErrorRequestEnvelope(request); }
        public XDMCPErrorRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int remainingBytes, XByteBuffer source) throws ErrorException {
            return XDMCPErrorRequestEnvelope.readBody(remainingBytes, source);
        }
		public XDMCPErrorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer source) {
            return XDMCPErrorRequestEnvelope.decode(clientCache, source);
		}

		/////////////////////////////////////////////////////////////
		//
		// Translation
		//

		public RawXDMCPErrorRequest translate(RawXDMCPErrorRequest request, ITranslator translator) {
			// The body holds no client XIDs or atoms, so playback reuses the request object
			// unchanged.
			return request;
		}
	};

    /**
     * Null until a constructor or getSerializedError sets it, and never replaced once set, so
     * getSize and writeBody always see the same bytes.
     */
    private byte[] serializedError = null;

	/**
	 * Get the size of the request.
	 */
	static public int getSize(RawXDMCPErrorRequest request, byte[] serializedError) {
		// The size includes the 4-byte request header, then a CARD32 length, the serialized bytes
		// and their pad, so 12 serialized bytes give 4 + 4 + 12 plus XByteBuffer.pad(12).
		int size = 4;
        size += 4 + serializedError.length;
		size += XByteBuffer.pad(serializedError.length);
		return size;
    }

    static public XDMCPErrorRequestEnvelope create(RXError error) {
        RawXDMCPErrorRequest request = new RawXDMCPErrorRequest(error);
        // Passing null bytes defers serialization until the envelope is first sized, written or
        // encoded.
        return new XDMCPErrorRequestEnvelope(request, null);
    }

    /**
	 * Read the body of the request from a buffer/iostream
	 * @param remainingBytes number of bytes in in request following header
	 * @param source stream to read results from
	 * @return the request.
	 * @throws ErrorException if there is an error parsing the request.
	 */
	static public XDMCPErrorRequestEnvelope readBody(int remainingBytes, XByteBuffer source) throws ErrorException {

        // The prefix counts only the serialized bytes, not the padding after them. A value above
        // Integer.MAX_VALUE turns negative in the cast, and allocating the array then throws
        // NegativeArraySizeException.
        int errorSize = (int)source.getCARD32();
        byte[] serializedError = new byte[errorSize];
        source.get(serializedError);
        // The raw array is kept in the envelope, so forwarding the request later writes the
        // received bytes without serializing the error again.
        RXError error = (RXError) CompressionUtility.deserialize(serializedError, true);
        // Skips the bytes that bring the body back to a 4-byte boundary, matching putPad in
        // writeBody.
        source.skipPad(errorSize, 4);

        RawXDMCPErrorRequest request = new RawXDMCPErrorRequest(error);

        return new XDMCPErrorRequestEnvelope(request, serializedError);
    }

	static public void writeBody(RawXDMCPErrorRequest request, XByteBuffer buffer, byte[] serializedError) {
        buffer.putCARD32(serializedError.length);
        buffer.put(serializedError);
        buffer.putPad(serializedError.length, 4);
    }

	static public XDMCPErrorRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer source) {

        // Mirrors encode: the length comes first with the same 32 and 8 arguments, then exactly
        // that many bytes, with no padding to skip.
        int errorSize = source.decodeCARD32asInt(32, 8);
        byte[] serializedError = source.decodeLISTofINT8(errorSize);
        RXError error = (RXError) CompressionUtility.deserialize(serializedError, true);

        RawXDMCPErrorRequest request = new RawXDMCPErrorRequest(error);

        return new XDMCPErrorRequestEnvelope(request, serializedError);
	}

	static public void encode(RawXDMCPErrorRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer destination, byte[] serializedError) {

        destination.encodeCARD32asInt(serializedError.length, 32, 8);
        destination.encodeLISTofINT8(serializedError);
	}

	public XDMCPErrorRequestEnvelope(final RawXDMCPErrorRequest request) {
		super(request);
    }

    public XDMCPErrorRequestEnvelope(final RawXDMCPErrorRequest request, byte[] serializedError) {
		super(request);
        this.serializedError = serializedError;
    }

	//////////////////////////////////////////////////////////////////////
	//
	// Body
	//

	public boolean hasSequenceNumber() { return false; }
	public int getSize() { return getSize(request, getSerializedError()); }
	public void writeBody(final OutputBuffer<XByteBuffer> destination) {
        byte[] serializedError = getSerializedError();
        int requestSize = XDMCPErrorRequestEnvelope.getSize(request, serializedError);
        // getSize counts the 4-byte header, which this method does not write, so only the body
        // length is requested from destination.
        int bodySize = requestSize - 4;
		final XByteBuffer buffer = destination.need(bodySize);
		writeBody(request, buffer, serializedError);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer destination) {
        byte[] serializedError = getSerializedError();
        encode(request, clientCache, requestCache, destination, serializedError);
	}

    /**
     * Synchronized so that concurrent callers on one envelope serialize the error at most once and
     * all get the same array.
     */
    private synchronized byte[] getSerializedError() {
        if(this.serializedError == null) {
            serializedError = CompressionUtility.serialize(request.error, true).getBuf();
        }
        return serializedError;
    }
}
