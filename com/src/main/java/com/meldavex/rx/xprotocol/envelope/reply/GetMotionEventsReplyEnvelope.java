/*
 * Converts the reply that carries a count and a list of time/x/y entries between three forms: the
 * raw X wire body (readBody and writeBody), the compressed stream (decode and encode), and a
 * RawGetMotionEventsReply wrapped in this envelope. The factory ties GET_MOTION_EVENTS to the
 * static readers. The instance overrides pass the wrapped response to the same static writers. In
 * each form the reader and writer must use the same field order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMECOORD;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetMotionEventsReply;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class GetMotionEventsReplyEnvelope extends XReplyEnvelope<RawGetMotionEventsReply> {


	/**
	 * Registers this reply type under GET_MOTION_EVENTS with no minor opcode. readBody drops the
	 * detail byte, which this reply does not use.
	 */
	public static final IReplyFactory<RawGetMotionEventsReply> factory = new IReplyFactory<RawGetMotionEventsReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GET_MOTION_EVENTS;
		}

		@Override
		public Enum getMinorOpCode() {
			return null;
		}

		@Override
		public GetMotionEventsReplyEnvelope create(int serverIndex, RawGetMotionEventsReply reply) {
			return new GetMotionEventsReplyEnvelope(reply, serverIndex);
		}

		@Override
		public GetMotionEventsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			return GetMotionEventsReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public GetMotionEventsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GetMotionEventsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};


	public static int getSize(RawGetMotionEventsReply reply) {
		// The size is 8 header bytes plus 24 fixed body bytes, then 8 bytes per entry: a 4-byte
		// time and two 2-byte coordinates. Three entries give 32 + 24 = 56. The sum counts
		// events.length, not nEvents.
		int size = 8+24;
		size += 8 * reply.events.length;
		return size;
	}


	public static GetMotionEventsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int nEvents, RawTIMECOORD[] events) {
		RawGetMotionEventsReply reply = new RawGetMotionEventsReply(clientIndex, sequenceNumber,nEvents,events);
		return new GetMotionEventsReplyEnvelope(reply, serverIndex);
	}


	public static GetMotionEventsReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
		int nEvents = buffer.getCARD32asInt();
		// length is in 4-byte units and each entry fills two, so at most length/2 entries fit;
		// with length 6 the limit is 3. A CARD32 above Integer.MAX_VALUE reads as a negative int,
		// so the negative test rejects it too. The message prints such a count unsigned.
		if(nEvents < 0 || nEvents > length / 2) {
			throw new IllegalArgumentException("GetMotionEvents reply event count " + (nEvents & 0xffffffffL) + " exceeds reply length " + length);
		}
		// The count takes 4 bytes, and these 20 skipped bytes complete the 24-byte fixed part that
		// comes before the list.
		buffer.skipPAD8(20);
		RawTIMECOORD[] events = new RawTIMECOORD[nEvents];
		// Fewer than 7 entries are read field by field. Longer lists are copied in one bulk get
		// and then assembled by hand in the buffer's byte order.
		if(events.length < 7) {
			for(int i=0; i < events.length; ++i) {
				int time = buffer.getCARD32asInt();
				short x = buffer.getINT16();
				short y = buffer.getINT16();
				events[i] = new RawTIMECOORD(time,x,y);
			}
		} else {
			// optimize
			int index = 0;
			byte[] bytes = new byte[8 * events.length];
			buffer.get(bytes);
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int i=0; i < events.length; ++i) {
					// Byte 0 is the least significant byte here, so bytes 01 00 00 00 give time 1.
					// The short casts keep the sign, so FF FF gives -1.
					int time = ((bytes[index++] & 0xff)) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff) << 24);
					short x = (short)((bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8));
					short y = (short)((bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8));
					events[i] = new RawTIMECOORD(time,x,y);
				}
			} else {
				for(int i=0; i < events.length; ++i) {
					int time = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff));
					short x = (short)(((bytes[index++] & 0xff) << 8) | (bytes[index++] & 0xff));
					short y = (short)(((bytes[index++] & 0xff) << 8) | (bytes[index++] & 0xff));
					events[i] = new RawTIMECOORD(time,x,y);
				}
			}
		}
		RawGetMotionEventsReply reply = new RawGetMotionEventsReply(clientIndex, sequenceNumber,nEvents,events);
		return new GetMotionEventsReplyEnvelope(reply, serverIndex);
	}


	public static void writeBody(RawGetMotionEventsReply response, XByteBuffer buffer) {
		// This writes nEvents but then loops over events.length, so the two must agree for the
		// count to match the list.
		buffer.putCARD32asInt(response.nEvents);
		buffer.putPAD8(20);
		// This uses the same 7-entry threshold as readBody. Both paths give the same bytes,
		// because the bulk path packs each field in the buffer's byte order before a single put.
		if(response.events.length < 7) {
			for(int i=0; i < response.events.length; ++i) {
				buffer.putCARD32asInt(response.events[i].time);
				buffer.putINT16(response.events[i].x);
				buffer.putINT16(response.events[i].y);
			}
		} else {
			// optimize
			int index = 0;
			byte[] bytes = new byte[8 * response.events.length];
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for(int i=0; i < response.events.length; ++i) {
					// The (byte) casts keep the low 8 bits of each shifted value, so time 1 packs
					// as 01 00 00 00.
					bytes[index++] = (byte)(response.events[i].time);
					bytes[index++] = (byte)(response.events[i].time >> 8);
					bytes[index++] = (byte)(response.events[i].time >> 16);
					bytes[index++] = (byte)(response.events[i].time >> 24);
					bytes[index++] = (byte)(response.events[i].x);
					bytes[index++] = (byte)(response.events[i].x >> 8);
					bytes[index++] = (byte)(response.events[i].y);
					bytes[index++] = (byte)(response.events[i].y >> 8);
				}
			} else {
				for(int i=0; i < response.events.length; ++i) {
					bytes[index++] = (byte)(response.events[i].time >> 24);
					bytes[index++] = (byte)(response.events[i].time >> 16);
					bytes[index++] = (byte)(response.events[i].time >> 8);
					bytes[index++] = (byte)(response.events[i].time);
					bytes[index++] = (byte)(response.events[i].x >> 8);
					bytes[index++] = (byte)(response.events[i].x);
					bytes[index++] = (byte)(response.events[i].y >> 8);
					bytes[index++] = (byte)(response.events[i].y);
				}
			}
			buffer.put(bytes);
		}
	}


	public static GetMotionEventsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The count goes through a per-client int cache named by this key. encode uses the same
		// key and arguments, so both ends keep that cache in step. The entries are then decoded in
		// the order encode wrote them.
		int nEvents = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawGetMotionEventsReply.nEvents", 0,5),32,5);
		RawTIMECOORD[] events = new RawTIMECOORD[nEvents];
		for(int i=0; i < events.length; ++i) {
			int time = buffer.decodeCARD32asInt();
			short x = buffer.decodeINT16();
			short y = buffer.decodeINT16();
			events[i] = new RawTIMECOORD(time,x,y);
		}
		// The client index and sequence number come from the client and request state, not from
		// the stream.
		RawGetMotionEventsReply reply = new RawGetMotionEventsReply(clientCache.index, requestCache.sequenceNumber,nEvents,events);
		return new GetMotionEventsReplyEnvelope(reply, serverIndex);
	}


	public static void encode(RawGetMotionEventsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// This must mirror decode exactly: first the count through the shared cache, then time, x
		// and y for each entry.
		buffer.encodeCARD32asInt(response.nEvents,clientCache.responseCache.getIntCache("RawGetMotionEventsReply.nEvents", 0,5),32,5);
		for(int i=0; i < response.events.length; ++i) {
			buffer.encodeCARD32asInt(response.events[i].time);
			buffer.encodeINT16(response.events[i].x);
			buffer.encodeINT16(response.events[i].y);
		}
	}


	public GetMotionEventsReplyEnvelope(RawGetMotionEventsReply reply, int serverIndex) {
		super(reply, serverIndex);
	}


	@Override
	public int getSize() {
		return getSize(response);
	}


	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// This asks only for body room. getSize includes the 8 header bytes that this method does
		// not write, so three entries need 56 - 8 = 48 bytes.
		final XByteBuffer buffer = output.need(getSize()-8);
		writeBody(response, buffer);
	}


	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
