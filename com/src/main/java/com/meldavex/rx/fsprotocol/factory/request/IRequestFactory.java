package com.meldavex.rx.fsprotocol.factory.request;

import com.meldavex.rx.fsprotocol.envelope.request.FSRequestEnvelope;
import com.meldavex.rx.fsprotocol.raw.request.RawFontServerRequest;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * The request factory is used to translate from the network-level object to and from sequences of raw bytes. Raw objects on the opposite side may receive bytes in arbitrary fragments and sizes.
 *
 * @param <RequestType> The raw request that the factory reads from a {@link XByteBuffer} parameter.
 */
@SuppressWarnings("rawtypes")
public interface IRequestFactory<RequestType extends RawFontServerRequest>
{
	/**
	 * Construct a new envelope for a request based on its raw representation.
	 *
	 * @param sequenceNumber The sequence number of the request.
	 * @param request The raw request.
	 * @return The request envelope.
	 */
	FSRequestEnvelope<RequestType> create(final long sequenceNumber, final RequestType request);

	/**
	 * Read a request from a contiguous buffer. The caller is responsible for allocating the buffer.
	 *
	 * @param sequenceNumber The request sequence number.
	 * @param detailByte The detail byte associated with the major opcode.
	 * @param length The length, in quads, of the request.
	 * @param data The buffer. The limit is set to the end of the request.
	 * @return The request envelope.
	 */
	FSRequestEnvelope<RequestType> readBody(final long sequenceNumber, final byte detailByte, final int length, final XByteBuffer data);	
}
