/*
 * Converts the reply to a list-fonts request between a raw reply, the plain wire body read and
 * written through XByteBuffer, and a compact stream handled by XEncodeBuffer and XDecodeBuffer.
 * The font count is a CARD16 at the start of the body, followed by padding and the name list. In
 * the compact stream the count goes through a per-client short cache and the names through the
 * client's common cache. encode and decode pass identical cache keys and arguments so both sides
 * work against matching caches. FieldSet1 snapshots the count and names so that decoding it
 * rebuilds an equal reply without reading from the stream.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;
import com.meldavex.rx.xserver.clientconnector.reply.RawListFontsReply;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ListFontsReplyEnvelope extends XReplyEnvelope<RawListFontsReply> {
	/**
	 * 32 fixed bytes, made of 8 header bytes, the 2-byte count and 22 pad bytes, plus the list's
	 * own size.
	 */
	public static int getSize(RawListFontsReply reply) {
		int size = 32;
		size += reply.fonts.getSize();
		return size;
	}
	public static ListFontsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int nFonts, RawLISTofSTR fonts) {
		RawListFontsReply reply = new RawListFontsReply(clientIndex, sequenceNumber, nFonts, fonts);
		return new ListFontsReplyEnvelope(reply, serverIndex);
	}
	public static ListFontsReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
		int nFonts = buffer.getCARD16();
		// The 2 count bytes plus these 22 pad bytes make up the 24 bytes between the header and
		// the list.
		buffer.skipPAD8(22);
		RawLISTofSTR fonts = buffer.getLISTofSTR(nFonts);
		RawListFontsReply reply = new RawListFontsReply(clientIndex, sequenceNumber, nFonts, fonts);
		return new ListFontsReplyEnvelope(reply, serverIndex);
	}
	public static void writeBody(RawListFontsReply response, XByteBuffer buffer) {
		buffer.putCARD16(response.nFonts);
		buffer.putPAD8(22);
		buffer.putLISTofSTR(response.fonts);
	}
	public static ListFontsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The key string and the 0, 6, 16 and 6 arguments must match encode exactly, otherwise the
		// decoder reads with settings different from those the encoder wrote with and the stream
		// falls out of step.
		int nFonts = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsReply.nFonts", 0, 6), 16, 6);
		// Names go through the client's shared commonCache, the same one encode uses for them.
		RawLISTofSTR fonts = buffer.decodeLISTofSTR(nFonts, clientCache.responseCache.commonCache);
		RawListFontsReply reply = new RawListFontsReply(clientCache.index, requestCache.sequenceNumber, nFonts, fonts);
		return new ListFontsReplyEnvelope(reply, serverIndex);
	}
	public static void encode(RawListFontsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeCARD16(response.nFonts, clientCache.responseCache.getShortCache("RawListFontsReply.nFonts", 0, 6), 16, 6);
		buffer.encodeLISTofSTR(response.fonts, clientCache.responseCache.commonCache);
	}

	public ListFontsReplyEnvelope(RawListFontsReply reply, int serverIndex) {
		super(reply, serverIndex);
	}
	@Override
	public int getSize() {
		return getSize(this.response);
	}
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// getSize() minus 8 equals the 2 count bytes, 22 pad bytes and the list that the static
		// writeBody puts.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(this.response, buffer);
	}
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(this.response, requestCache, clientCache, buffer);
	}
	@Override
	public ResponseFieldSet[] getFieldSets() {
		return new ResponseFieldSet[] {
				new FieldSet1(this)
		};
	}
	
	public final static IReplyFactory<RawListFontsReply> factory = new IReplyFactory<RawListFontsReply>() {
		@Override public OpCode getMajorOpCode() { return OpCode.LIST_FONTS; }
		@Override public Enum getMinorOpCode() { return null; }		
		@Override public ListFontsReplyEnvelope create(int serverIndex, RawListFontsReply reply) {
			return new ListFontsReplyEnvelope(reply, serverIndex);
		}
		@Override public ListFontsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			// The detail byte is not passed on, as this reply keeps its count in the body.
			return ListFontsReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
		}
		@Override public ListFontsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return ListFontsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	/**
	 * Holds a reply's count and font list so a reply with the same values can be restored from it;
	 * equals and hashCode key on exactly these two values.
	 */
	public static final class FieldSet1 implements ResponseFieldSet<RawListFontsReply> {
		private final int nFonts;
		private final RawLISTofSTR fonts;
		public FieldSet1(XResponseEnvelope<RawListFontsReply> envelope) {
			RawListFontsReply reply = envelope.getResponse();
			this.nFonts = reply.nFonts;
			this.fonts = reply.fonts;
		}
		@Override
		public EventCode getResponseCode() {
			return EventCode.Reply;
		}
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		@Override
		public void encode(XResponseEnvelope<RawListFontsReply> envelope, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
			RawListFontsReply reply = envelope.getResponse();
		}
		@Override
		public XResponseEnvelope<RawListFontsReply> decode(int serverIndex, long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			RawListFontsReply reply = new RawListFontsReply(clientCache.index, sequenceNumber, this.nFonts, this.fonts);
			return new ListFontsReplyEnvelope(reply, serverIndex);
		}
		@Override public int hashCode() {
	        // The response code is always Reply here, so its ordinal is the same for every
	        // instance and only nFonts and the list's hash make hashes differ, consistent with
	        // equals.
	        int result = getResponseCode().ordinal();
			result = 31 * result + this.nFonts;
			result = 31 * result + this.fonts.hashCode();
			return result;
		}
		@Override public boolean equals(Object obj) {
	        if (this == obj) return true;
	        if (obj == null || getClass() != obj.getClass()) return false;
	        FieldSet1 that = (FieldSet1) obj;
            if (this.nFonts != that.nFonts) return false;
            if (!this.fonts.equals(that.fonts)) return false;
			return true;
		}
		@Override
		public String toString() {
			return "ListFontsReplyEnvelope.FieldSet1[nFonts, fonts]";
		}
	}
}
