/*
 * Carries the reply to a ListInstalledColormaps request in two wire forms. The plain X body is
 * read by readBody and written by writeBody in the payload's byte order. The compressed form is
 * written by encode and read back by decode through the per-client response caches. The factory
 * hands incoming data to the static readBody or decode, and the instance methods forward the
 * envelope's own reply to the static writers. encode and decode must handle fields in the same
 * order, with the same cache keys and bit widths, or the two sides fall out of step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.reply.RawListInstalledColormapsReply;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ListInstalledColormapsReplyEnvelope extends XReplyEnvelope<RawListInstalledColormapsReply> {

	/**
	 * Registered under the major opcode only; the minor opcode is null. mDeltaSize is not passed
	 * on to readBody.
	 */
	public static final IReplyFactory<RawListInstalledColormapsReply> factory = new IReplyFactory<RawListInstalledColormapsReply>() {
		public OpCode getMajorOpCode() { return OpCode.LIST_INSTALLED_COLORMAPS; }
		public Enum   getMinorOpCode() { return null; }
		public ListInstalledColormapsReplyEnvelope create(final int serverIndex,
				final RawListInstalledColormapsReply response) {
			return new ListInstalledColormapsReplyEnvelope(response,serverIndex);
		}
		public ListInstalledColormapsReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte mDeltaSize,
				final long sequenceNumber, final int replyBodyLength, final XByteBuffer payload) {
			return ListInstalledColormapsReplyEnvelope.readBody(serverIndex,clientIndex,
					sequenceNumber, replyBodyLength, payload);
		}
		public ListInstalledColormapsReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
				final ForwarderClientState cache, final XDecodeBuffer reader) {
			return ListInstalledColormapsReplyEnvelope.decode(serverIndex,requestCache,cache,reader);
		}
	};
	
	/**
	 * Total size counts 8 header bytes, 24 fixed body bytes (the count plus 22 pad) and 4 bytes
	 * per colormap ID. Three IDs give 8 + 24 + 12 = 44.
	 */
	public static int getSize(final RawListInstalledColormapsReply response) {
		int payloadSize = 24;
		payloadSize += 4 * response.colormapIDs.length;
		return 8 + payloadSize;
	}
	
	public static ListInstalledColormapsReplyEnvelope create( final int serverIndex, int destinationIndex,
			final long XSequenceNumber, int nColormaps, RawCOLORMAP[] colormapIDs) {
		RawListInstalledColormapsReply response = new RawListInstalledColormapsReply(
				destinationIndex,XSequenceNumber,nColormaps,colormapIDs);
		return new ListInstalledColormapsReplyEnvelope(response,serverIndex);
	}
	
	/**
	 * Parses the body that follows the header: a 16-bit count, 22 pad bytes, then count 32-bit
	 * IDs. Destination index and sequence number come from the caller and are copied into the
	 * reply unchanged.
	 */
	public static ListInstalledColormapsReplyEnvelope readBody(final int serverIndex, int destinationIndex, final long XSequenceNumber,
			int replyLength, final XByteBuffer payload) {

		final int nColormaps = payload.getCARD16();
		payload.skipPAD8(22);
		
		RawCOLORMAP[] colormapIDs = new RawCOLORMAP[nColormaps];
		
		// From 21 IDs up, the whole list is pulled with one bulk get and assembled by hand rather
		// than with one getCARD32asInt call per ID. Both paths yield the same values.
		if ( colormapIDs.length >= 21 ) {
			int idx = 0;
			byte[] buf = new byte[4*colormapIDs.length];
			payload.get(buf);
			// Assembly follows the payload's byte order. Bytes 01 02 03 04 give 0x04030201 in the
			// little-endian branch and 0x01020304 in the big-endian one.
			if ( payload.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int j=0;j<colormapIDs.length;j++) {
					final int value =
						((0xFF & buf[idx++]))       |
						((0xFF & buf[idx++]) << 8)  |
						((0xFF & buf[idx++]) << 16) |
						((0xFF & buf[idx++]) << 24);
					colormapIDs[j] =  new RawCOLORMAP(value);
				}
			} else {
				for(int j=0;j<colormapIDs.length;j++) {
					final int value =
						((0xFF & buf[idx++]) << 24) |
						((0xFF & buf[idx++]) << 16) |
						((0xFF & buf[idx++]) <<  8) |
						((0xFF & buf[idx++]));
					colormapIDs[j] =  new RawCOLORMAP(value);
				}
			}
		} else {
			for(int j=0;j<colormapIDs.length;j++) {
				final int value = payload.getCARD32asInt();
				colormapIDs[j] = new RawCOLORMAP(value);
			}
		}

		RawListInstalledColormapsReply response = new RawListInstalledColormapsReply(
				destinationIndex,XSequenceNumber,nColormaps,colormapIDs);
		return new ListInstalledColormapsReplyEnvelope(response,serverIndex);
	}

	/**
	 * Inverse of readBody. The count written comes from nColormaps, but the entries come from the
	 * array, so the two must agree for readBody to read the same list back.
	 */
	public static void writeBody(final RawListInstalledColormapsReply response, final XByteBuffer payload) {
		payload.putCARD16(response.nColormaps);
		payload.putPAD8(22);

		if ( response.colormapIDs.length >= 21 ) {
			// For 21 or more IDs, the bytes are staged in a heap buffer in the payload's order and
			// copied with one put. Each cast keeps only the low byte of the shifted value, so xid
			// 0x0A0B0C0D goes out as 0D 0C 0B 0A in little-endian order.
			ByteBuffer buf = ByteBuffer.allocate(4*response.colormapIDs.length);
			if ( payload.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int j=0;j<response.colormapIDs.length;j++) {
					buf.put( (byte) (response.colormapIDs[j].xid)); 
					buf.put( (byte) (response.colormapIDs[j].xid >> 8));  
					buf.put( (byte) (response.colormapIDs[j].xid >> 16)); 
					buf.put( (byte) (response.colormapIDs[j].xid >> 24)); 
				}
			} else {
				for(int j=0;j<response.colormapIDs.length;j++) {
					buf.put( (byte) (response.colormapIDs[j].xid >> 24));
					buf.put( (byte) (response.colormapIDs[j].xid >> 16));
					buf.put( (byte) (response.colormapIDs[j].xid >> 8));
					buf.put( (byte) (response.colormapIDs[j].xid));
				}
			}
			payload.put(buf.array());
		} else {
			for(int j=0;j<response.colormapIDs.length;j++) {
				payload.putCARD32asInt(response.colormapIDs[j].xid);
			}
		}		
	}

	/**
	 * Reads the compressed form written by encode. The destination index comes from the client
	 * state and the sequence number from the queued request entry, so neither travels in the
	 * compressed stream.
	 */
	public static ListInstalledColormapsReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestReply, final ForwarderClientState cache, final XDecodeBuffer reader) {
		// The count is decoded against a short cache looked up by name. The key and the 16 and 8
		// arguments must match encode's call exactly.
		final int nColormaps = reader.decodeCARD16(
			cache.responseCache.getShortCache("RawListInstalledColormapsReply.nColormaps",0,8),16,8);
		
		RawCOLORMAP[] colormapIDs = new RawCOLORMAP[nColormaps];
		for (int i=0; i<colormapIDs.length; i++) {
			final int xid;
			// The flag bit written by encode sets the width: 1 means the ID was sent in 32 bits, 0
			// means 29 bits. Both widths share colormapCache.
			if (reader.readLowOrderNBits(1)==1) {
				xid = reader.decodeCARD32asInt(cache.responseCache.colormapCache,32);
			} else {
				xid = reader.decodeCARD32asInt(cache.responseCache.colormapCache,29);
			}
			colormapIDs[i] = new RawCOLORMAP(xid);
		}

		RawListInstalledColormapsReply response = new RawListInstalledColormapsReply(
				cache.index,requestReply.sequenceNumber,nColormaps,colormapIDs);
		return new ListInstalledColormapsReplyEnvelope(response,serverIndex);
	}

	/**
	 * Compresses the reply: the count first, then for each ID one flag bit followed by the ID in
	 * 32 or 29 bits.
	 */
	public static void encode(final RawListInstalledColormapsReply response, SequenceNumberQueueEntry requestReply,
			final ForwarderClientState cache, final XEncodeBuffer writer) {
		writer.encodeCARD16(response.nColormaps,
				cache.responseCache.getShortCache("RawListInstalledColormapsReply.nColormaps",0,8),16,8);
		// For example, 0x1FFFFFFF fits in 29 bits and gets flag 0. 0x20000000 has bit 29 set, so
		// it gets flag 1 and all 32 bits.
		for (int i=0; i<response.colormapIDs.length; i++) {
			// a flag bit selects full 32-bit encoding when any of the top three bits is set
			if ( (response.colormapIDs[i].xid & 0xE0000000 ) != 0) {
				writer.writeLowOrderNBits(1, 1);
				writer.encodeCARD32asInt(response.colormapIDs[i].xid, cache.responseCache.colormapCache, 32);
			} else {
				writer.writeLowOrderNBits(0, 1);
				writer.encodeCARD32asInt(response.colormapIDs[i].xid, cache.responseCache.colormapCache, 29);
			}
		}
	}

	public ListInstalledColormapsReplyEnvelope(final RawListInstalledColormapsReply response, final int serverIndex) {
		super(response,serverIndex);
	}

	public int getSize() { return getSize(response); }

	public void writeBody(final OutputBuffer<XByteBuffer> writer) {
		// Reserves only the body. getSize includes the 8 header bytes, so 24 + 4 bytes per ID
		// remain for writeBody to fill.
		final XByteBuffer payload = writer.need(getSize() - 8);
		writeBody(response,payload);
	}

	public void encode(final SequenceNumberQueueEntry requestReply, final ForwarderClientState cache, final XEncodeBuffer writer) {
		encode(response,requestReply,cache,writer);
	}
}
