/*
 * Carries a pseudo request reporting that the client connectors started, holding a single RXError
 * that travels as a serialized byte array. On the plain X stream the array is written as a 4-byte
 * length, the bytes and padding to a multiple of 4. On the XPC stream it is a coded length
 * followed by the bytes, with no padding. Envelopes read from either stream keep the received
 * bytes, while those built by create serialize the error lazily on first use and cache it, so
 * getSize and writeBody agree on the same array.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorsStartedRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

//! Envelope for the PseudoStartedClientConnectors request
public final class ClientConnectorsStartedRequestEnvelope extends XRequestEnvelope<RawClientConnectorsStartedRequest>
{
	//! The factory for this type of envelope
	public static final IRequestFactory<RawClientConnectorsStartedRequest> factory = new IRequestFactory<RawClientConnectorsStartedRequest>()
	{
		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#getMajorOpCode()
		 */
		public OpCode getMajorOpCode()
		{
			// This major code is shared with other pseudo request factories; the minor code below
			// identifies this request.
			return OpCode.PSEUDO_REQUEST;
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#getMinorOpCode()
		 */		
		public Enum getMinorOpCode()
		{
			return PseudoRequestsOpCode.PSEUDOStartedClientConnectors;
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#hasSequenceNumber()
		 */
		public boolean hasSequenceNumber()
		{
			// Must agree with the instance hasSequenceNumber below.
			return false;
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#isSynchronous()
		 */
		public boolean isSynchronous()
		{
			return false;
		}
		
		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#create
		 */
		public ClientConnectorsStartedRequestEnvelope create(RawClientConnectorsStartedRequest request)
		{
			// Starts with no cached bytes, so the error is serialized on the first call to
			// getSize, writeBody or encode.
			return new ClientConnectorsStartedRequestEnvelope(request);
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#readBody(int, long, byte, int, com.meldavex.rx.session.nio.XByteBuffer)
		 */
		public ClientConnectorsStartedRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// Drops clientIndex, sequenceNumber and detail; only the length and the buffer are
			// passed on.
			return ClientConnectorsStartedRequestEnvelope.readBody(length, buffer);
		}
				
		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#decode(long, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry, com.meldavex.rx.session.forwarder.ForwarderClientState, com.meldavex.rx.compressor.jdxpc.XDecodeBuffer)
		 */
		public ClientConnectorsStartedRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			// The sequence number and request cache are dropped, and the static decode does not
			// read clientCache either.
			return ClientConnectorsStartedRequestEnvelope.decode(clientCache, buffer);
		}
		
		/** 
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#translate
		 */
		public RawClientConnectorsStartedRequest translate(RawClientConnectorsStartedRequest request, ITranslator translator)
		{
			// The translator is not applied; the same request object, with its error untouched, is
			// returned.
			return request; // do nothing!
		}		
	};

	//! Get the physical size of a request
	/*!
	 * \param request The request
	 * \param serializedError The serialized error of this request
	 * \return The size of this request
	 */
	public static int getSize(RawClientConnectorsStartedRequest request, byte[] serializedError)
	{
		// Starts with 4 bytes that writeBody does not emit, then adds a 4-byte length, the error
		// bytes and padding to a multiple of 4, as putPad(..., 4) writes. Example: a 5-byte error
		// gives 4 + (4 + 5 + 3) = 16. The result must stay in step with writeBody.
		int size = 32 / 8;
		size += (32 / 8) + serializedError.length;
		size += XByteBuffer.pad(serializedError.length);
		return size;
	}

	//! Create a ClientConnectorsStartedRequestEnvelope from an error
	/*!
	 * \param error The error reported by the client connectors
	 */
	public static ClientConnectorsStartedRequestEnvelope create(RXError error)
	{
		RawClientConnectorsStartedRequest request = new RawClientConnectorsStartedRequest(error);
		// A null array defers serialization to getSerializedError, which runs it the first time
		// the bytes are needed.
		return new ClientConnectorsStartedRequestEnvelope(request, null);
	}

	//! Read a ClientConnectorsStartedRequestEnvelope object from a received buffer
	/*!
	 * \param length The length of the body from the envelope
	 * \param buffer The buffer containing the received envelope
	 * \return A ClientConnectorsStartedRequestEnvelope object from \a buffer
	 */
	public static ClientConnectorsStartedRequestEnvelope readBody(int length, XByteBuffer buffer) throws ErrorException
	{
		//
		// Read the error from the buffer
		//

		int nbytes = (int) buffer.getCARD32();
		// The CARD32 length is cast to int; a value above Integer.MAX_VALUE becomes negative and
		// this allocation throws NegativeArraySizeException.
		byte[] serializedError = new byte[nbytes];
		buffer.get(serializedError);
		// Uses the same flag that getSerializedError passes to serialize; a payload that is not an
		// RXError fails here with ClassCastException.
		RXError error = (RXError) CompressionUtility.deserialize(serializedError, true);
		// Consumes the padding that writeBody added after the array.
		buffer.skipPad(nbytes, 4);

		RawClientConnectorsStartedRequest request = new RawClientConnectorsStartedRequest(error);
		// The received bytes are kept so that forwarding this envelope sends them unchanged,
		// without serializing again.
		return new ClientConnectorsStartedRequestEnvelope(request, serializedError);
	}
	
	//! Write the body of the request to an XByteBuffer
	/*!
	 * \param buffer The buffer which should receive the body
	 */
	public static void writeBody(RawClientConnectorsStartedRequest request, XByteBuffer buffer, byte[] serializedError)
	{
		//
		// Add the length prefixed serialized "error"
		//

		buffer.putCARD32(serializedError.length);
		buffer.put(serializedError);
		// The padding here must equal what readBody's skipPad consumes and what getSize counts
		// through pad.
		buffer.putPad(serializedError.length, 4);
	}

	//! Decode an ClientConnectorsStartedRequestEnvelope from the encoded X protocol
	/*!
	 * \param clientCache The session cache for this request
	 * \param buffer The encoded X protocol for this event
	 * \return The ClientConnectorsStartedRequestEnvelope
	 */
	public static ClientConnectorsStartedRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		//
		// Read the error length prefixed field from the buffer
		//

		int nbytes = buffer.decodeCARD32asInt(32, 8);
		// No padding is skipped here, unlike readBody, because encode writes the length and bytes
		// back to back. The arguments to the CARD32 decoder must match those encode uses.
		byte[] serializedError = buffer.decodeLISTofINT8(nbytes);
		RXError error = (RXError) CompressionUtility.deserialize(serializedError, true);

		RawClientConnectorsStartedRequest request = new RawClientConnectorsStartedRequest(error);
		return new ClientConnectorsStartedRequestEnvelope(request, serializedError);
	}

	//! Encode an ClientConnectorsStartedRequestEnvelope into an X protocol request
	/*!
	 * \param request The request to be encoded
	 * \param clientCache The cache for the client
	 * \param requestCache The cache for the request
	 * \param buffer The encode buffer for XPC protocol
	 */
	public static void encode(RawClientConnectorsStartedRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer, byte[] serializedError)
	{
		//
		// Write the length prefixed "error" field to the output buffer
		//

		buffer.encodeCARD32asInt(serializedError.length, 32, 8);
		// Writes no padding, mirroring decode. Changing the arguments of encodeCARD32asInt
		// requires the same change in decode.
		buffer.encodeLISTofINT8(serializedError);
	}
	
	//! The serialized error of this request
	private byte[] serializedError;

	//! Create a ClientConnectorsStartedRequestEnvelope for a request
	/*!
	 * \param request The request
	 */
	public ClientConnectorsStartedRequestEnvelope(RawClientConnectorsStartedRequest request)
	{
		super(request);
		// Null means not yet serialized; getSerializedError fills the field on demand.
		this.serializedError = null;
	}

	//! Create a ClientConnectorsStartedRequestEnvelope for a request
	/*!
	 * \param request The request
	 * \param serializedError The serialized error
	 */
	public ClientConnectorsStartedRequestEnvelope(RawClientConnectorsStartedRequest request, byte[] serializedError)
	{
		super(request);
		// The array is kept as given and later sent unchanged, so it must be the serialized form
		// of the request's error.
		this.serializedError = serializedError;
	}

	//! Return whether or not this envelope has a sequence number
	/*!
	 * \return This method returns false always
	 */
	public boolean hasSequenceNumber()
	{
		return false;
	}

	//! Get the size of this request
	/*!
	 * \return The size of this request
	 */
	public int getSize()
	{
		// Calls the getter, so a first call serializes and caches the array that writeBody will
		// then write.
		return getSize(request, getSerializedError());
	}
	
	//! Write the body of the request to an output buffer
	/*!
	 * \param output The output buffer which should receive the body
	 */
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		byte[] serializedError = getSerializedError();
		int size = getSize(request, serializedError);
		// The 4 leading bytes counted by getSize lie outside this body, so size - 4 is reserved.
		// With the 16-byte example, 12 bytes are requested and writeBody fills exactly those.
		XByteBuffer buffer = output.need(size - 4);
		writeBody(request, buffer, serializedError);
	}

	//! Encode this envelope into an X protocol request
	/*!
	 * \param clientCache The cache for the client
	 * \param requestCache The cache for the request
	 * \param buffer The encode buffer for XPC protocol
	 */
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		byte[] serializedError = getSerializedError();
		encode(request, clientCache, requestCache, buffer, serializedError);
	}
	
	// Serializes the error on first use and caches the result
	synchronized private byte[] getSerializedError()
	{
		// Synchronized so that concurrent first callers serialize only once and all receive the
		// same cached array.
		if (serializedError==null) serializedError = CompressionUtility.serialize(((RawClientConnectorsStartedRequest)request).error, true).getBuf();
		return serializedError;
	}
}
