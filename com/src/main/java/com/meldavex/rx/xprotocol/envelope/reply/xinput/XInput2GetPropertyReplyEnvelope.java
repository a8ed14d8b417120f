/*
 * Converts the XInput2 GetProperty reply between raw reply bytes, the compressed stream and a
 * RawXInput2GetPropertyReply held by this envelope; the reply is a 24-byte fixed body followed by
 * a list of 8-, 16- or 32-bit items. protoFormat picks the array type held in the Serializable
 * data field (byte[], short[] or int[]), and every method that touches data switches on it with
 * matching casts. Any other format leaves data null, and no list is written for it. readBody
 * checks the item count against the reply length before allocating, while the compressed pair
 * relies on a named int cache and the property-text compressor, both shared by encode and decode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetPropertyReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;

public final class XInput2GetPropertyReplyEnvelope extends XReplyEnvelope<RawXInput2GetPropertyReply> {

	/**
	 * For example, format 8 with 5 bytes gives 32 + 5 + XByteBuffer.pad(5), while format 32 needs
	 * no pad because 4*n is already a multiple of 4. Null data or an unrecognised format gives 32.
	 */
	public static int getSize(RawXInput2GetPropertyReply response) {// fixed part is 32 bytes, followed by the padded data
		int size = 32;
		if (response.data != null) {
			switch (response.protoFormat) {
				case 8:
					size += ((byte[]) response.data).length;
					size += XByteBuffer.pad(((byte[]) response.data).length);
					break;
				case 16:
					size += 2 * ((short[]) response.data).length;
					size += XByteBuffer.pad(2 * ((short[]) response.data).length);
					break;
				case 32:
					size += 4 * ((int[]) response.data).length;
					break;
			}
		}
		return size;
	}

	public static XInput2GetPropertyReplyEnvelope create(final int seq, final int clientIndex, final long sequenceNumber, RawATOM protoType,
			int bytesAfter, int nItems, int protoFormat, Serializable data) {
		final RawXInput2GetPropertyReply body = new RawXInput2GetPropertyReply(clientIndex, sequenceNumber, protoType, bytesAfter, nItems, protoFormat,
				data);
		return new XInput2GetPropertyReplyEnvelope(body, seq);
	}

	public static XInput2GetPropertyReplyEnvelope readBody(final int seq, final int clientIndex, final long sequenceNumber, final int length, final XByteBuffer buffer) {
		// The fixed fields protoType, bytesAfter, nItems and protoFormat, plus 11 pad bytes, take
		// 4+4+4+1+11 = 24 bytes, and the item list starts after them.
		final int value = buffer.getCARD32asInt();
		RawATOM protoType = new RawATOM(value);
		int bytesAfter = buffer.getCARD32asInt();
		int nItems = buffer.getCARD32asInt();
		int protoFormat = buffer.getCARD8asInt();
		// Unused:
		buffer.skipPAD8(11);
		// The check runs before the arrays are sized by nItems, so a count larger than the reply
		// can hold throws instead of allocating or reading past the body.
		checkItemCount(nItems, protoFormat, length);
		Serializable data;
		switch (protoFormat) {
			case 8: {
				data = new byte[nItems];
				buffer.getLISTofCARD8asByte((byte[]) data, true);
				break;
			}
			case 16: {
				data = new short[nItems];
				buffer.getLISTofCARD16asShort((short[]) data, true);
				break;
			}
			case 32: {
				data = new int[nItems];
				buffer.getLISTofCARD32asInt((int[]) data);
				break;
			}
			// Unrecognised formats read no items and leave data null.
			default:
				data = null;
		}

		final RawXInput2GetPropertyReply body = new RawXInput2GetPropertyReply(clientIndex, sequenceNumber, protoType, bytesAfter, nItems, protoFormat,
				data);
		return new XInput2GetPropertyReplyEnvelope(body, seq);
	}

	private static void checkItemCount(final int nItems, final int protoFormat, final int length) {
		// Only the three list formats are checked; any other format allocates nothing.
		if (protoFormat != 8 && protoFormat != 16 && protoFormat != 32) {
			return;
		}
		// length counts 4-byte units and is masked so that it reads as unsigned. For example,
		// length 2 allows 8 bytes, so format 16 with nItems 5 needs 10 bytes and throws; a
		// negative nItems always throws.
		final long available = (length & 0xFFFFFFFFL) * 4L;
		if (nItems < 0 || (long) nItems * (protoFormat / 8) > available) {
			throw new IllegalArgumentException("Item count " + nItems + " exceeds reply length " + length);
		}
	}

	public static void writeBody(final RawXInput2GetPropertyReply message, final XByteBuffer buffer) {
		buffer.putCARD32asInt(message.protoType.value);
		buffer.putCARD32asInt(message.bytesAfter);
		buffer.putCARD32asInt(message.nItems);
		buffer.putCARD8asInt(message.protoFormat);
		buffer.putPAD8(11);
		// With null data only the 24 fixed bytes are written, which matches getSize, as it then
		// adds nothing.
		if (message.data != null) {
			switch (message.protoFormat) {
				case 8:
					buffer.putLISTofCARD8asByte((byte[]) message.data, true);
					break;
				case 16:
					buffer.putLISTofCARD16asShort((short[]) message.data, true);
					break;
				case 32:
					buffer.putLISTofCARD32asInt((int[]) message.data);
					break;
			}
		}
	}

	public static XInput2GetPropertyReplyEnvelope decode(final int seq, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// encode asks for the same cache key and parameters, so both sides update the same named
		// cache.
		final int value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXInput2GetPropertyReply.protoType.value", 0, 7), 32, 7);
		RawATOM protoType = new RawATOM(value);
		int bytesAfter = buffer.decodeCARD32asInt();
		int nItems = buffer.decodeCARD32asInt();
		int protoFormat = buffer.decodeCARD8asInt();
		Serializable data;
		switch (protoFormat) {
			case 8: {
				// 8-bit items go through the property-text compressor from the response cache, the
				// same one that encode uses.
				data = buffer.decodeLISTofCARD8asByte(nItems, clientCache.responseCache.getPropertyTextCompressor);
				break;
			}
			case 16: {
				data = buffer.decodeLISTofCARD16asShort(nItems);
				break;
			}
			case 32: {
				data = buffer.decodeLISTofCARD32asInt(nItems);
				break;
			}
			default:
				data = null;
		}

		final RawXInput2GetPropertyReply body = new RawXInput2GetPropertyReply(clientCache.index, requestCache.sequenceNumber, protoType, bytesAfter, nItems,
				protoFormat, data);
		return new XInput2GetPropertyReplyEnvelope(body, seq);
	}

	public static void encode(final RawXInput2GetPropertyReply message, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		// Fields are encoded in the order decode reads them: protoType, bytesAfter, nItems,
		// protoFormat, then the list.
		buffer.encodeCARD32asInt(message.protoType.value, clientCache.responseCache.getIntCache("RawXInput2GetPropertyReply.protoType.value", 0, 7), 32, 7);
		buffer.encodeCARD32asInt(message.bytesAfter);
		buffer.encodeCARD32asInt(message.nItems);
		buffer.encodeCARD8asInt(message.protoFormat);
		if (message.data != null) {
			switch (message.protoFormat) {
				case 8:
					buffer.encodeLISTofCARD8asByte((byte[]) message.data, clientCache.responseCache.getPropertyTextCompressor);
					break;
				case 16:
					buffer.encodeLISTofCARD16asShort((short[]) message.data);
					break;
				case 32:
					buffer.encodeLISTofCARD32asInt((int[]) message.data);
					break;
			}
		}
	}

	public XInput2GetPropertyReplyEnvelope(final RawXInput2GetPropertyReply response, final int seq) {
		super(response, seq);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
		// getSize() - 8 leaves out the header bytes, so the request covers the fixed body plus the
		// padded list.
		final XByteBuffer body = buffer.need(getSize() - 8);
		XInput2GetPropertyReplyEnvelope.writeBody(response, body);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		XInput2GetPropertyReplyEnvelope.encode(response, requestCache, clientCache, buffer);
	}


	/**
	 * reply Factory
	 */
	public static final IReplyFactory<RawXInput2GetPropertyReply> factory = new IReplyFactory<RawXInput2GetPropertyReply>() {
	@Override
	public OpCode getMajorOpCode() {
		return OpCode.XINPUT;
	}

	@Override
	public Enum getMinorOpCode() {
		return XInputOpCode.XInput2GetProperty;
	}

	@Override
	public XInput2GetPropertyReplyEnvelope create(final int seq, final RawXInput2GetPropertyReply response) {
		return new XInput2GetPropertyReplyEnvelope(response, seq);
	}

	@Override
	public XInput2GetPropertyReplyEnvelope readBody(final int seq, final int clientId, final byte detail, final long sequenceNumber, final int length,
			final XByteBuffer buffer) {
		// Unlike the other replies, length is passed on so that checkItemCount can bound nItems.
		return XInput2GetPropertyReplyEnvelope.readBody(seq, clientId, sequenceNumber, length, buffer);
	}

	@Override
	public XInput2GetPropertyReplyEnvelope decode(final int seq, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		return XInput2GetPropertyReplyEnvelope.decode(seq, requestCache, clientCache, buffer);
	}

};
}
