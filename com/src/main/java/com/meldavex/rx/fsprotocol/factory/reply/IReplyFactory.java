package com.meldavex.rx.fsprotocol.factory.reply;

import com.meldavex.rx.fsprotocol.envelope.reply.FSReplyEnvelope;
import com.meldavex.rx.fsprotocol.raw.reply.RawFontServerReply;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * The reply factory is used to translate from the network-level object to and from sequences of raw bytes. Raw objects on the opposite side may receive bytes in arbitrary fragments and sizes.
 *
 * @param <ReplyType> The raw reply that the factory reads from a {@link XByteBuffer} parameter.
 */
@SuppressWarnings("rawtypes")
public interface IReplyFactory<ReplyType extends RawFontServerReply>
{
	/**
	 * Construct a new envelope for a reply based on its raw representation.
	 *
	 * @param sequenceNumber The sequence number of the associated request.
	 * @param request The raw reply.
	 * @return The reply envelope.
	 */
	FSReplyEnvelope<ReplyType> create(final long sequenceNumber, final ReplyType request);

	/**
	 * Read a reply from a contiguous buffer. The caller is responsible for allocating the buffer.
	 *
	 * @param sequenceNumber The request sequence number.
	 * @param detailByte The detail byte associated with the major opcode.
	 * @param length The length, in quads, of the reply.
	 * @param data The buffer. The limit is set to the end of the reply.
	 * @return The reply envelope.
	 */
	FSReplyEnvelope<ReplyType> readBody(final long sequenceNumber, final byte detailByte, final int length, final XByteBuffer data);
}
