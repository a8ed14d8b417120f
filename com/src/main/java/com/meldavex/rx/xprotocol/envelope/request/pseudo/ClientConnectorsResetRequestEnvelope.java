/*
 * Carries a pseudo request asking for the client connectors to be reset. It holds no data, so its
 * body is empty on both the plain X stream and the XPC stream. readBody and decode create a new
 * request without reading their buffers, and writeBody and encode add nothing. That symmetry is
 * what keeps the two ends aligned. getSize counts only the 4 leading bytes outside the body, and
 * the static factory registers the request under its op codes so the protocol layer can build and
 * parse it.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorsResetRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

//! Envelope for the PseudoResetClientConnectors request
public final class ClientConnectorsResetRequestEnvelope extends XRequestEnvelope<RawClientConnectorsResetRequest>
{
	//! The factory for this type of envelope
	public static final IRequestFactory<RawClientConnectorsResetRequest> factory = new IRequestFactory<RawClientConnectorsResetRequest>()
	{
		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#getMajorOpCode()
		 */
		public OpCode getMajorOpCode()
		{
			// Other pseudo request factories share this major code; the minor code below
			// distinguishes this request.
			return OpCode.PSEUDO_REQUEST;
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#getMinorOpCode()
		 */		
		public Enum getMinorOpCode()
		{
			return PseudoRequestsOpCode.PSEUDOResetClientConnectors;
		}
		
		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#hasSequenceNumber()
		 */
		public boolean hasSequenceNumber()
		{
			// Must match the instance hasSequenceNumber further down.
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
		public ClientConnectorsResetRequestEnvelope create(RawClientConnectorsResetRequest request)
		{
			// Nothing needs caching because the request carries no fields.
			return new ClientConnectorsResetRequestEnvelope(request);
		}

		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#readBody(int, long, byte, int, com.meldavex.rx.session.nio.XByteBuffer)
		 */
		public ClientConnectorsResetRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// Only the buffer is passed on, and the static readBody leaves it unread.
			return ClientConnectorsResetRequestEnvelope.readBody(buffer);
		}
				
		/**
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#decode(long, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry, com.meldavex.rx.session.forwarder.ForwarderClientState, com.meldavex.rx.compressor.jdxpc.XDecodeBuffer)
		 */
		public ClientConnectorsResetRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			// Sequence number and request cache are dropped; no bits are taken from the XPC
			// buffer, mirroring encode, which writes none.
			return ClientConnectorsResetRequestEnvelope.decode(clientCache, buffer);
		}

		/** 
		 * @see com.meldavex.rx.xprotocol.factory.request.IRequestFactory#translate
		 */
		public RawClientConnectorsResetRequest translate(RawClientConnectorsResetRequest request, ITranslator translator)
		{
			// The translator is not used; the incoming request is returned as is.
			return request; // do nothing!
		}		
	};

	//! Create a ClientConnectorsResetRequestEnvelope
	public static ClientConnectorsResetRequestEnvelope create()
	{
		RawClientConnectorsResetRequest request = new RawClientConnectorsResetRequest();
		return new ClientConnectorsResetRequestEnvelope(request);
	}

	//! Read a ClientConnectorsResetRequestEnvelope object from a received buffer
	/*!
	 * \param buffer The buffer containing the received envelope
	 * \return A ClientConnectorsResetRequestEnvelope object from \a buffer
	 */
	public static ClientConnectorsResetRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException
	{
		// Reads nothing, in step with writeBody, which writes nothing. Adding a field means
		// changing readBody, writeBody, decode, encode and getSize together.
		RawClientConnectorsResetRequest request = new RawClientConnectorsResetRequest();
		return new ClientConnectorsResetRequestEnvelope(request);
	}
	
	//! Write the body of the request to an XByteBuffer
	/*!
	 * \param buffer The buffer which should receive the body
	 */
	public static void writeBody(RawClientConnectorsResetRequest request, XByteBuffer buffer)
	{
		// don't do anything here
	}

	//! Decode an ClientConnectorsResetRequestEnvelope from the encoded X protocol
	/*!
	 * \param clientCache The session cache for this request
	 * \param buffer The encoded X protocol for this event
	 * \return The ClientConnectorsResetRequestEnvelope
	 */
	public static ClientConnectorsResetRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// Creates the request without consuming any XPC input; any read here would misalign the
		// stream, because encode produces no bits.
		RawClientConnectorsResetRequest request = new RawClientConnectorsResetRequest();
		return new ClientConnectorsResetRequestEnvelope(request);
	}

	//! Encode an ClientConnectorsResetRequestEnvelope into an X protocol request
	/*!
	 * \param request The request to be encoded
	 * \param clientCache The cache for the client
	 * \param requestCache The cache for the request
	 * \param buffer The encode buffer for XPC protocol
	 */
	public static void encode(RawClientConnectorsResetRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// don't do anything here 
	}
	
	//! Create a ClientConnectorsResetRequestEnvelope for a request
	/*!
	 * \param request The request
	 */
	public ClientConnectorsResetRequestEnvelope(RawClientConnectorsResetRequest request)
	{
		super(request);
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
		// Counts only the 4 leading bytes not written by writeBody, leaving a body of 4 - 4 = 0
		// bytes, which is why need(0) is used below.
		return 32 / 8;
	}
	
	//! Write the body of the request to an output buffer
	/*!
	 * \param output The output buffer which should receive the body
	 */
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Requests zero bytes, because the body is empty.
		XByteBuffer buffer = output.need(0);
		writeBody(request, buffer);
	}

	//! Encode this envelope into an X protocol request
	/*!
	 * \param clientCache The cache for the client
	 * \param requestCache The cache for the request
	 * \param buffer The encode buffer for XPC protocol
	 */
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Forwards to the static encode, which writes nothing.
		encode(request, clientCache, requestCache, buffer);
	}
}
