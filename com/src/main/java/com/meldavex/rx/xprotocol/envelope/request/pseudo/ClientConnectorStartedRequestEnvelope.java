/*
 * Carries a pseudo request reporting that a client connector started, holding a list of
 * DisplayAddress values and an RXError. It handles two wire forms: the plain X byte stream through
 * readBody and writeBody, and the compressed XPC stream through decode and encode. Both fields
 * travel as byte arrays serialized by CompressionUtility, each preceded by its length; the X
 * stream pads each array to a multiple of 4 while the XPC stream does not. Envelopes read from
 * either stream keep the bytes they were read from. Envelopes built by create serialize lazily on
 * first use and cache the arrays, so getSize and writeBody always see the same bytes.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorStartedRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.LinkedList;

//! XEnvelope for PseudoClientConnectorStartedRequest
public final class ClientConnectorStartedRequestEnvelope extends XRequestEnvelope<RawClientConnectorStartedRequest>
{
	//! The factory for this type of envelope
	public static final IRequestFactory<RawClientConnectorStartedRequest> factory = new IRequestFactory<RawClientConnectorStartedRequest>()
	{
		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#getMajorOpCode()
		 */
		public OpCode getMajorOpCode()
		{
			// Other pseudo request factories return this same major code, so the minor code below
			// is what picks out this request.
			return OpCode.PSEUDO_REQUEST;
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#getMinorOpCode()
		 */		
		public Enum getMinorOpCode()
		{
			return PseudoRequestsOpCode.PSEUDOStartedClientConnector;
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#hasSequenceNumber()
		 */
		public boolean hasSequenceNumber()
		{
			// Must agree with the instance hasSequenceNumber further down; if one changes, the
			// other has to change with it.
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
		public ClientConnectorStartedRequestEnvelope create(RawClientConnectorStartedRequest request)
		{
			// Builds an envelope with no cached bytes, so the addresses and error are serialized
			// on the first call to getSize, writeBody or encode.
			return new ClientConnectorStartedRequestEnvelope(request);
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#readBody(int, long, byte, int, com.meldavex.rx.session.nio.XByteBuffer)
		 */
		public ClientConnectorStartedRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// Drops clientIndex, sequenceNumber and detail; only the length and the buffer reach
			// the static reader.
			return ClientConnectorStartedRequestEnvelope.readBody(length, buffer);
		}
				
		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#decode(long, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry, com.meldavex.rx.session.forwarder.ForwarderClientState, com.meldavex.rx.compressor.jdxpc.XDecodeBuffer)
		 */
		public ClientConnectorStartedRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			// The sequence number and request cache are dropped, and the static decode does not
			// read anything from clientCache either.
			return ClientConnectorStartedRequestEnvelope.decode(clientCache, buffer);
		}
		
		/** 
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#translate
		 */
		public RawClientConnectorStartedRequest translate(RawClientConnectorStartedRequest request, ITranslator translator)
		{
			// The translator is never applied; the same request object is returned with its
			// addresses and error untouched.
			return request; // do nothing!
		}		
	};

	//! Get the physical size of a request
	/*!
	 * \param request The request
	 * \param serializedAddresses The serialized addresses of this request
	 * \param serializedError The serialized error of this request
	 * \return The size of this request
	 */
	public static int getSize(RawClientConnectorStartedRequest request, byte[] serializedAddresses, byte[] serializedError)
	{
		// Begins with 4 bytes that writeBody does not emit, because it asks for size - 4. Each
		// field then adds a 4-byte length, its data and padding to a multiple of 4, as putPad(...,
		// 4) writes. Example: 10 address bytes and 6 error bytes give 4 + (4 + 10 + 2) + (4 + 6 +
		// 2) = 32. This sum must stay in step with writeBody.
		int size = 32 / 8;
		size += (32 / 8) + serializedAddresses.length;
		size += XByteBuffer.pad(serializedAddresses.length);
		size += (32 / 8) + serializedError.length;
		size += XByteBuffer.pad(serializedError.length);
		return size;
	}

	//! Create a ClientConnectorStartedRequestEnvelope from addresses and an error
	/*!
	 * \param addresses The addresses of this client connector
	 * \param error The error reported by the client connector
	 */
	public static ClientConnectorStartedRequestEnvelope create(LinkedList<DisplayAddress> addresses, RXError error)
	{
		// Passing null for both arrays leaves serialization to the getters, which run it the first
		// time the bytes are needed.
		RawClientConnectorStartedRequest request = new RawClientConnectorStartedRequest(addresses, error);
		return new ClientConnectorStartedRequestEnvelope(request, null, null);
	}

	//! Read a ClientConnectorStartedRequestEnvelope object from a received buffer
	/*!
	 * \param length The length of the body from the envelope
	 * \param buffer The buffer containing the received envelope
	 * \return A ClientConnectorStartedRequestEnvelope object from \a buffer
	 */
	public static ClientConnectorStartedRequestEnvelope readBody(int length, XByteBuffer buffer) throws ErrorException
	{
		//
		// Read the addresses from the buffer
		//

		int nbytes = (int) buffer.getCARD32();
		// The CARD32 length is cast to int, so a value above Integer.MAX_VALUE turns negative and
		// this allocation throws NegativeArraySizeException.
		byte[] serializedAddresses = new byte[nbytes];
		buffer.get(serializedAddresses);
		// Uses the same flag that getSerializedAddresses passes to serialize. The cast checks only
		// for LinkedList, not the element type, so a wrong element type shows up only when an
		// element is used as a DisplayAddress.
		LinkedList<DisplayAddress> addresses = (LinkedList<DisplayAddress>) CompressionUtility.deserialize(serializedAddresses, true);
		// Consumes the padding writeBody put after the array, so the error length is read from the
		// right position.
		buffer.skipPad(nbytes, 4);

		//
		// Read the error from the buffer
		//

		nbytes = (int) buffer.getCARD32();
		byte[] serializedError = new byte[nbytes];
		buffer.get(serializedError);
		RXError error = (RXError) CompressionUtility.deserialize(serializedError, true);
		buffer.skipPad(nbytes, 4);

		// Keeping the received arrays lets a later writeBody or encode send the exact same bytes
		// without serializing the objects again.
		RawClientConnectorStartedRequest request = new RawClientConnectorStartedRequest(addresses, error);
		return new ClientConnectorStartedRequestEnvelope(request, serializedAddresses, serializedError);
	}
	
	//! Write the body of the request to an XByteBuffer
	/*!
	 * \param buffer The buffer which should receive the body
	 */
	public static void writeBody(RawClientConnectorStartedRequest request, XByteBuffer buffer, byte[] serializedAddresses, byte[] serializedError)
	{
		//
		// Add the length prefixed serialized "addresses"
		//

		buffer.putCARD32(serializedAddresses.length);
		buffer.put(serializedAddresses);
		// The padding keeps the next length field on a 4-byte boundary; readBody's skipPad must
		// consume exactly this many bytes.
		buffer.putPad(serializedAddresses.length, 4);

		//
		// Add the length prefixed serialized "error"
		//

		buffer.putCARD32(serializedError.length);
		buffer.put(serializedError);
		buffer.putPad(serializedError.length, 4);
	}

	//! Decode an ClientConnectorStartedRequestEnvelope from the encoded X protocol
	/*!
	 * \param clientCache The session cache for this request
	 * \param buffer The encoded X protocol for this event
	 * \return The ClientConnectorStartedRequestEnvelope
	 */
	public static ClientConnectorStartedRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		//
		// Read the addresses length prefixed field from the buffer
		//

		int nbytes = buffer.decodeCARD32asInt(32, 8);
		// Unlike readBody, no padding is skipped here, because encode writes the length and bytes
		// back to back. The arguments given to the CARD32 decoder must match those encode gives to
		// encodeCARD32asInt.
		byte[] serializedAddresses = buffer.decodeLISTofINT8(nbytes);
		LinkedList<DisplayAddress> addresses = (LinkedList<DisplayAddress>) CompressionUtility.deserialize(serializedAddresses, true);

		//
		// Read the error length prefixed field from the buffer
		//

		nbytes = buffer.decodeCARD32asInt(32, 8);
		byte[] serializedError = buffer.decodeLISTofINT8(nbytes);
		RXError error = (RXError) CompressionUtility.deserialize(serializedError, true);

		RawClientConnectorStartedRequest request = new RawClientConnectorStartedRequest(addresses, error);
		return new ClientConnectorStartedRequestEnvelope(request, serializedAddresses, serializedError);
	}

	//! Encode an ClientConnectorStartedRequestEnvelope into an X protocol request
	/*!
	 * \param request The request to be encoded
	 * \param clientCache The cache for the client
	 * \param requestCache The cache for the request
	 * \param buffer The encode buffer for XPC protocol
	 */
	public static void encode(RawClientConnectorStartedRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer, byte[] serializedAddresses, byte[] serializedError)
	{
		//
		// Write the length prefixed "addresses" field to the output buffer
		//

		buffer.encodeCARD32asInt(serializedAddresses.length, 32, 8);
		// The addresses always precede the error in every form, so reordering fields here needs
		// the same change in decode, readBody, writeBody and getSize.
		buffer.encodeLISTofINT8(serializedAddresses);

		//
		// Write the length prefixed "error" field to the output buffer
		//

		buffer.encodeCARD32asInt(serializedError.length, 32, 8);
		buffer.encodeLISTofINT8(serializedError);
	}
	
	//! The serialized addresses of this request
	private byte[] serializedAddresses;

	//! The serialized error of this request
	private byte[] serializedError;

	//! Create a ClientConnectorStartedRequestEnvelope for a request
	/*!
	 * \param request The request
	 */
	public ClientConnectorStartedRequestEnvelope(RawClientConnectorStartedRequest request)
	{
		super(request);
		// Null marks both arrays as not yet serialized; the synchronized getters fill them in on
		// demand.
		this.serializedAddresses = null;
		this.serializedError = null;
	}

	//! Create a ClientConnectorStartedRequestEnvelope for a request
	/*!
	 * \param request The request
	 * \param serializedAddresses The serialized addresses
	 * \param serializedError The serialized error
	 */
	public ClientConnectorStartedRequestEnvelope(RawClientConnectorStartedRequest request, byte[] serializedAddresses, byte[] serializedError)
	{
		super(request);
		// The arrays are stored as given and later sent unchanged, so they must really be the
		// serialized form of the request's addresses and error.
		this.serializedAddresses = serializedAddresses;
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
		// Goes through the getters, so a first call here serializes and caches the arrays that
		// writeBody will later write.
		return getSize(request, getSerializedAddresses(), getSerializedError());
	}
	
	//! Write the body of the request to an output buffer
	/*!
	 * \param output The output buffer which should receive the body
	 */
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		byte[] serializedAddresses = getSerializedAddresses();
		byte[] serializedError = getSerializedError();
		int size = getSize(request, serializedAddresses, serializedError);
		// The leading 4 bytes counted by getSize are not part of this body, so only size - 4 is
		// reserved. With the 32-byte example above, 28 bytes are requested and writeBody fills
		// exactly those.
		XByteBuffer buffer = output.need(size - 4);
		writeBody(request, buffer, serializedAddresses, serializedError);
	}

	//! Encode this envelope into an X protocol request
	/*!
	 * \param clientCache The cache for the client
	 * \param requestCache The cache for the request
	 * \param buffer The encode buffer for XPC protocol
	 */
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		byte[] serializedAddresses = getSerializedAddresses();
		byte[] serializedError = getSerializedError();
		encode(request, clientCache, requestCache, buffer, serializedAddresses, serializedError);
	}
	
	// Serializes the addresses on first use and caches the result
	synchronized private byte[] getSerializedAddresses()
	{
		// Synchronized so that concurrent first callers serialize only once and all receive the
		// same cached array.
		if (serializedAddresses==null) serializedAddresses = CompressionUtility.serialize(((RawClientConnectorStartedRequest)request).addresses, true).getBuf();
		return serializedAddresses;
	}
	
	// Serializes the error on first use and caches the result
	synchronized private byte[] getSerializedError()
	{
		// Same lazy, synchronized caching as the addresses, kept independent so each field is
		// serialized only when first asked for.
		if (serializedError==null) serializedError = CompressionUtility.serialize(((RawClientConnectorStartedRequest)request).error, true).getBuf();
		return serializedError;
	}
}
