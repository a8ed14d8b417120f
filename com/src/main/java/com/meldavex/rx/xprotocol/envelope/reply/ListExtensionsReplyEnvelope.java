/*
 * Converts the reply to a list-extensions request between three forms: a raw reply object, the
 * plain wire body read and written through XByteBuffer, and a compact stream handled by
 * XEncodeBuffer and XDecodeBuffer. readBody and writeBody handle the body that follows the header
 * fields passed in as parameters. decode and encode handle the compact stream, where the string
 * count travels as a CARD8. In that stream the client index and sequence number are not sent but
 * taken from the forwarder's client and request caches. The static factory exposes construction,
 * readBody and decode for the LIST_EXTENSIONS opcode, and the instance methods delegate to the
 * static ones using the wrapped response.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.reply.RawListExtensionsReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ListExtensionsReplyEnvelope extends XReplyEnvelope<RawListExtensionsReply> {
	/**
	 * The 32 counts the fixed reply part, which is 8 header bytes plus the 24 pad bytes writeBody
	 * emits, and the list's own size is added on top, so a 12-byte list gives 44.
	 */
	public static int getSize(RawListExtensionsReply reply) {
		int size = 32;
		size += reply.strings.getSize();
		return size;
	}
	public static ListExtensionsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int nStrings, RawLISTofSTR strings) {
		RawListExtensionsReply reply = new RawListExtensionsReply(clientIndex, sequenceNumber, nStrings, strings);
		return new ListExtensionsReplyEnvelope(reply, serverIndex);
	}
	public static ListExtensionsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
		// the reply's detail byte holds the number of strings
		int nStrings = detail & 0xFF;
		// These 24 pad bytes fill the rest of the fixed 32-byte part before the list begins.
		buffer.skipPAD8(24);
		RawLISTofSTR strings = buffer.getLISTofSTR(nStrings);
		RawListExtensionsReply reply = new RawListExtensionsReply(clientIndex, sequenceNumber, nStrings, strings);
		return new ListExtensionsReplyEnvelope(reply, serverIndex);
	}
	public static void writeBody(RawListExtensionsReply response, XByteBuffer buffer) {
		buffer.putPAD8(24);
		buffer.putLISTofSTR(response.strings);
	}
	public static ListExtensionsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int nStrings = buffer.decodeCARD8asInt();
		RawLISTofSTR strings = buffer.decodeLISTofSTR(nStrings);
		RawListExtensionsReply reply = new RawListExtensionsReply(clientCache.index, requestCache.sequenceNumber, nStrings, strings);
		return new ListExtensionsReplyEnvelope(reply, serverIndex);
	}
	/**
	 * Writes fields in the same order and form that decode reads them: the count as a CARD8, then
	 * the list; the sequence number and client index are left out because decode takes them from
	 * the caches.
	 */
	public static void encode(RawListExtensionsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeCARD8asInt(response.nStrings);
		buffer.encodeLISTofSTR(response.strings);
	}

	public ListExtensionsReplyEnvelope(RawListExtensionsReply reply, int serverIndex) {
		super(reply, serverIndex);
	}
	@Override
	public int getSize() {
		return getSize(this.response);
	}
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Asks the output for getSize() minus 8 bytes, which is exactly what the static writeBody
		// puts: 24 pad bytes plus the strings, for example 36 bytes for a 12-byte list.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(this.response, buffer);
	}
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(this.response, requestCache, clientCache, buffer);
	}

	/**
	 * The factory passes the detail byte on to readBody, which needs it for the string count;
	 * there is no minor opcode, so getMinorOpCode returns null.
	 */
	public final static IReplyFactory<RawListExtensionsReply> factory = new IReplyFactory<RawListExtensionsReply>() {
		@Override public OpCode getMajorOpCode() { return OpCode.LIST_EXTENSIONS; }
		@Override public Enum getMinorOpCode() { return null; }		
		@Override public ListExtensionsReplyEnvelope create(int serverIndex, RawListExtensionsReply reply) {
			return new ListExtensionsReplyEnvelope(reply, serverIndex);
		}
		@Override public ListExtensionsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			return ListExtensionsReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
		}
		@Override public ListExtensionsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return ListExtensionsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

}
