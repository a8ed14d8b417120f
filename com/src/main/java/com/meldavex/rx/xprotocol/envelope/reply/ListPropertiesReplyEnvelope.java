/*
 * Carries the reply to a ListProperties request, a counted list of atoms. The plain X body is
 * handled by readBody and writeBody, and the compressed form by encode and decode. The factory
 * routes incoming data to the static readers and wraps their result. The instance methods call the
 * static writers with the envelope's own reply. Each atom is compressed against one int cache
 * looked up by name, so encode and decode must use the same key, widths and order to keep both
 * sides in step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.RawListPropertiesReply;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ListPropertiesReplyEnvelope extends XReplyEnvelope<RawListPropertiesReply> {

	public static final IReplyFactory<RawListPropertiesReply> factory = new IReplyFactory<RawListPropertiesReply>() {
		public OpCode getMajorOpCode() { return OpCode.LIST_PROPERTIES; }
		public Enum   getMinorOpCode() { return null; }
		public ListPropertiesReplyEnvelope create(final int serverIndex,
				final RawListPropertiesReply response) {
			return new ListPropertiesReplyEnvelope(response,serverIndex);
		}
		// mDeltaSize is dropped here, and only the remaining arguments reach the static readBody.
		public ListPropertiesReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte mDeltaSize,
				final long sequenceNumber, final int replyBodyLength, final XByteBuffer payload) {
			return ListPropertiesReplyEnvelope.readBody(serverIndex,clientIndex,
					sequenceNumber, replyBodyLength, payload);
		}
		public ListPropertiesReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
				final ForwarderClientState cache, final XDecodeBuffer reader) {
			return ListPropertiesReplyEnvelope.decode(serverIndex,requestCache,cache,reader);
		}
	};

	/**
	 * Bytes are 8 of header, 24 fixed (the count and 22 pad) and 4 per atom. Ten atoms give 8 + 24
	 * + 40 = 72.
	 */
	public static int getSize(final RawListPropertiesReply response) {
		int payloadSize = 24;
		payloadSize += 4 * response.properties.length;
		return 8 + payloadSize;
	}
	
	public static ListPropertiesReplyEnvelope create( final int serverIndex, int destinationIndex,
			final long XSequenceNumber, int nProperties, final RawATOM[] properties) {
		RawListPropertiesReply response = new RawListPropertiesReply(
				destinationIndex,XSequenceNumber,nProperties,properties);
		return new ListPropertiesReplyEnvelope(response,serverIndex);
	}
	
	/**
	 * Parses the count, the pad and the atoms from the body. Destination index and sequence number
	 * are supplied by the caller.
	 */
	public static ListPropertiesReplyEnvelope readBody(final int serverIndex, int destinationIndex, final long XSequenceNumber,
			int replyLength, final XByteBuffer payload) {
		
		final int nProperties = payload.getCARD16();
		payload.skipPAD8(22);
		
		RawATOM[] properties = new RawATOM[nProperties];
		
		// With 21 or more atoms, the list is read in one bulk get and each value is built from
		// four bytes in the payload's order. With fewer, each atom is read with getCARD32asInt.
		if ( properties.length >= 21 ) {
			int idx = 0;
			byte[] buf = new byte[4*properties.length];
			payload.get(buf);
			if ( payload.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int j=0;j<properties.length;j++) {
					final int value =
						((0xFF & buf[idx++]))       |
						((0xFF & buf[idx++]) << 8)  |
						((0xFF & buf[idx++]) << 16) |
						((0xFF & buf[idx++]) << 24);
					properties[j] =  new RawATOM(value);
				}
			} else {
				// In the big-endian branch the first byte is the most significant, so 00 00 01 2C
				// yields 300.
				for(int j=0;j<properties.length;j++) {
					final int value =
						((0xFF & buf[idx++]) << 24) |
						((0xFF & buf[idx++]) << 16) |
						((0xFF & buf[idx++]) <<  8) |
						((0xFF & buf[idx++]));
					properties[j] =  new RawATOM(value);
				}
			}
		} else {
			for(int j=0;j<properties.length;j++) {
				final int value = payload.getCARD32asInt();
				properties[j] = new RawATOM(value);
			}
		}

		RawListPropertiesReply response = new RawListPropertiesReply(
				destinationIndex,XSequenceNumber,nProperties,properties);
		return new ListPropertiesReplyEnvelope(response,serverIndex);
	}

	/**
	 * Mirror of readBody. The count written is nProperties while the loop writes every array
	 * entry, so the two must match for a reader to parse the list back.
	 */
	public static void writeBody(final RawListPropertiesReply response, final XByteBuffer payload) {
		payload.putCARD16(response.nProperties);
		payload.putPAD8(22);

		if ( response.properties.length >= 21 ) {
			// The staging buffer holds exactly 4 bytes per atom and is copied into the payload
			// with a single put.
			ByteBuffer buf = ByteBuffer.allocate(4*response.properties.length);
			if ( payload.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int j=0;j<response.properties.length;j++) {
					buf.put( (byte) (response.properties[j].value)); 
					buf.put( (byte) (response.properties[j].value >> 8));  
					buf.put( (byte) (response.properties[j].value >> 16)); 
					buf.put( (byte) (response.properties[j].value >> 24)); 
				}
			} else {
				for(int j=0;j<response.properties.length;j++) {
					buf.put( (byte) (response.properties[j].value >> 24));
					buf.put( (byte) (response.properties[j].value >> 16));
					buf.put( (byte) (response.properties[j].value >> 8));
					buf.put( (byte) (response.properties[j].value));
				}
			}
			payload.put(buf.array());
		} else {
			for(int j=0;j<response.properties.length;j++) {
				payload.putCARD32asInt(response.properties[j].value);
			}
		}		
	}
	
	/**
	 * Inverse of encode. The count is decoded with no cache, and each atom is decoded against the
	 * cache named RawListPropertiesReply.properties.value with arguments 32 and 7. Destination and
	 * sequence number are taken from the client state and the queued request, not from the stream.
	 */
	public static ListPropertiesReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestReply, final ForwarderClientState cache, final XDecodeBuffer reader) {
		final int nProperties = reader.decodeCARD16();
		
		RawATOM[] properties = new RawATOM[nProperties];
		for (int i=0; i<properties.length; i++) {
			final int value = reader.decodeCARD32asInt(
				cache.responseCache.getIntCache("RawListPropertiesReply.properties.value",0,7),32,7);
			properties[i] = new RawATOM(value);
		}

		RawListPropertiesReply response = new RawListPropertiesReply(
				cache.index,requestReply.sequenceNumber,nProperties,properties);
		return new ListPropertiesReplyEnvelope(response,serverIndex);
	}

	public static void encode(final RawListPropertiesReply response, SequenceNumberQueueEntry requestReply,
			final ForwarderClientState cache, final XEncodeBuffer writer) {
		// Unlike the atoms, the count is written with no cache argument, and decode reads it the
		// same way.
		writer.encodeCARD16(response.nProperties);
		// Every atom goes through the same named cache. Changing the key or the 32 and 7 arguments
		// here needs the same change in decode.
		for (int i=0; i<response.properties.length; i++) {
			writer.encodeCARD32asInt(response.properties[i].value,
					cache.responseCache.getIntCache("RawListPropertiesReply.properties.value",0,7),32,7);
		}
	}

	public ListPropertiesReplyEnvelope(final RawListPropertiesReply response, final int serverIndex) {
		super(response,serverIndex);
	}

	public int getSize() { return getSize(response); }

	public void writeBody(final OutputBuffer<XByteBuffer> writer) {
		// Reserves the body only, 24 + 4 bytes per atom, because getSize includes the 8 header
		// bytes.
		final XByteBuffer payload = writer.need(getSize() - 8);
		writeBody(response,payload);
	}

	public void encode(final SequenceNumberQueueEntry requestReply, final ForwarderClientState cache, final XEncodeBuffer writer) {
		encode(response,requestReply,cache,writer);
	}
}
