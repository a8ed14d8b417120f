/*
 * Reads, writes, compresses and translates the SYNC extension's Await request, whose body is a
 * list of wait conditions of seven 32-bit fields each: counter id, value type, wait value as high
 * and low words, test type, and event threshold as high and low words. The anonymous factory
 * passes the major and minor opcodes and these static routines to the generic request machinery.
 * readBody and writeBody move the raw 28-byte records through an XByteBuffer. decode and encode
 * carry the same fields through the bit-level compressor and must visit them in the same order.
 * The request length is counted in 4-byte units and equals one header word plus seven words per
 * condition.
 */
package com.meldavex.rx.xprotocol.envelope.request.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawWAITCONDITION;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncAwaitRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncTestType;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncValueType;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncAwaitRequestEnvelope extends XRequestEnvelope<RawSyncAwaitRequest>
{

	/**
	 * Binds SYNC/SyncAwait to this envelope so the generic dispatcher can build, parse, compress
	 * and remap this request without knowing its layout.
	 */
	public static final IRequestFactory<RawSyncAwaitRequest> factory = new IRequestFactory<RawSyncAwaitRequest>() {
		public OpCode getMajorOpCode()
		{
			return OpCode.SYNC;
		}
		public Enum getMinorOpCode()
		{
			return SyncOpCode.SyncAwait;
		}
		// The request takes a sequence number but is reported as not synchronous.
		public boolean hasSequenceNumber()
		{
			return true;
		}
		public boolean isSynchronous()
		{
			return false;
		}
		public SyncAwaitRequestEnvelope create(RawSyncAwaitRequest req)
		{
			return new SyncAwaitRequestEnvelope(req);
		}

		// opCodeMinorData is not passed on because the minor opcode is always SyncAwait for this
		// factory.
		public SyncAwaitRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte opCodeMinorData, int length, XByteBuffer buffer)
			throws ErrorException
		{
			return SyncAwaitRequestEnvelope.readBody(clientIndex,sequenceNumber,length,buffer);
		}

		public SyncAwaitRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestData, ForwarderClientState clientCache, XDecodeBuffer in)
		{
			return SyncAwaitRequestEnvelope.decode(sequenceNumber, requestData, clientCache, in);
		}

		// Builds a new request rather than changing the source: every condition is copied field by
		// field, and only the counter id is remapped.
		public RawSyncAwaitRequest translate(RawSyncAwaitRequest source, ITranslator translator)
		{
			RawWAITCONDITION[] conditions = new RawWAITCONDITION[source.conditions.length];
			for (int i = 0; i < conditions.length; i++)
			{
				// Only the counter's XID is an id owned by a client; value type, wait value, test
				// type and threshold are plain values and are copied unchanged.
				int xid = translator.translateXID(source.conditions[i].counter.xid);
				RawCOUNTER counter = new RawCOUNTER(xid);
				conditions[i] = new RawWAITCONDITION(
					counter,
					source.conditions[i].valueType, 
					source.conditions[i].waitValue, 
					source.conditions[i].testType, 
					source.conditions[i].eventThreshold
				);
			}
			// The result takes the translator's client index and sequence number, not the
			// source's, so it belongs to the translated stream.
			return new RawSyncAwaitRequest(translator.getClientIndex(), translator.getSequenceNumber(), conditions);
		}
	};

	/**
	 * Returns the full request size in bytes, header word included; for 2 conditions that is 4 +
	 * 2*28 = 60 bytes.
	 */
	public static int getSize(RawSyncAwaitRequest req)
	{
		int size =  4; // length
		size += req.conditions.length*28;
		return size;
	}
	
	/**
	 * Convenience path for building an envelope directly from conditions, without a buffer.
	 */
	public static SyncAwaitRequestEnvelope create(int clientIndex, long sequenceNumber, RawWAITCONDITION[] conditions)
	{
		RawSyncAwaitRequest req = new RawSyncAwaitRequest(clientIndex, sequenceNumber, conditions);
		return new SyncAwaitRequestEnvelope(req);
	}

	/**
	 * Expects the buffer to sit just past the 4-byte header, with length being the request length
	 * in 4-byte words. Exactly 28 bytes per condition are consumed.
	 */
	public static SyncAwaitRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
		throws ErrorException
	{

		// Removes the header word, then divides by seven words per condition; length 15 gives
		// (15-1)/7 = 2 conditions, and length 1 gives an empty list.
		RawWAITCONDITION[] conditions = new RawWAITCONDITION[(length-1)/7];
		// three or more conditions are read in one bulk copy and decoded by hand
		if (conditions.length >= 3)
		{
			int counter = 0;
			// One bulk get of every record replaces seven getter calls per condition; the decoding
			// below must then follow the buffer's byte order by hand.
			byte[] temp = new byte[28*conditions.length];
			buffer.get(temp);
			// The array holds raw wire bytes, so the buffer's current order picks which byte of
			// each 32-bit field is most significant.
			if (buffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN)
			{
				for (int i = 0; i < conditions.length; i++)
				{
					// Least significant byte first; bytes 01 00 00 20 give xid 0x20000001. The &
					// 0xFF stops sign extension of each byte before shifting.
					int xid = (temp[counter++] & 0xFF) | ((temp[counter++] & 0xFF)<<8) | ((temp[counter++] & 0xFF)<<16) | ((temp[counter++] & 0xFF)<<24);
					RawCOUNTER counter2 = new RawCOUNTER(xid);
					
					int valueType = (temp[counter++] & 0xFF) | ((temp[counter++] & 0xFF)<<8) | ((temp[counter++] & 0xFF)<<16) | ((temp[counter++] & 0xFF)<<24);
					int hiWord = (temp[counter++] & 0xFF) | ((temp[counter++] & 0xFF)<<8) | ((temp[counter++] & 0xFF)<<16) | ((temp[counter++] & 0xFF)<<24);
					int loWord = (temp[counter++] & 0xFF) | ((temp[counter++] & 0xFF)<<8) | ((temp[counter++] & 0xFF)<<16) | ((temp[counter++] & 0xFF)<<24);
					// The 64-bit wait value is kept as two 32-bit halves, high word first, just as
					// on the wire.
					RawINT64 waitValue = new RawINT64(hiWord, loWord);

					int testType = (temp[counter++] & 0xFF) | ((temp[counter++] & 0xFF)<<8) | ((temp[counter++] & 0xFF)<<16) | ((temp[counter++] & 0xFF)<<24);
					int hiWord2 = (temp[counter++] & 0xFF) | ((temp[counter++] & 0xFF)<<8) | ((temp[counter++] & 0xFF)<<16) | ((temp[counter++] & 0xFF)<<24);
					int loWord2 = (temp[counter++] & 0xFF) | ((temp[counter++] & 0xFF)<<8) | ((temp[counter++] & 0xFF)<<16) | ((temp[counter++] & 0xFF)<<24);
					RawINT64 eventThreshold = new RawINT64(hiWord2, loWord2);


					conditions[i] = new RawWAITCONDITION(
						counter2,
						valueType,
						waitValue,
						testType,
						eventThreshold
					);
				}
			}
			else
			{
				for (int i = 0; i < conditions.length; i++)
				{
					// Most significant byte first; bytes 20 00 00 01 give the same xid 0x20000001
					// as the little-endian example.
					int xid = ((temp[counter++] & 0xFF)<<24) | ((temp[counter++] & 0x00FF)<<16) | ((temp[counter++] & 0x000000FF)<<8) | (temp[counter++] & 0x000000FF);
					RawCOUNTER counter2 = new RawCOUNTER(xid);

					int valueType = ((temp[counter++] & 0xFF)<<24) | ((temp[counter++] & 0x00FF)<<16) | ((temp[counter++] & 0x000000FF)<<8) | (temp[counter++] & 0x000000FF);
					int hiWord = ((temp[counter++] & 0xFF)<<24) | ((temp[counter++] & 0x00FF)<<16) | ((temp[counter++] & 0x000000FF)<<8) | (temp[counter++] & 0x000000FF);
					int loWord = ((temp[counter++] & 0xFF)<<24) | ((temp[counter++] & 0x00FF)<<16) | ((temp[counter++] & 0x000000FF)<<8) | (temp[counter++] & 0x000000FF);
					RawINT64 waitValue = new RawINT64(hiWord, loWord);

					int testType = ((temp[counter++] & 0xFF)<<24) | ((temp[counter++] & 0x00FF)<<16) | ((temp[counter++] & 0x000000FF)<<8) | (temp[counter++] & 0x000000FF);
					int hiWord2 = ((temp[counter++] & 0xFF)<<24) | ((temp[counter++] & 0x00FF)<<16) | ((temp[counter++] & 0x000000FF)<<8) | (temp[counter++] & 0x000000FF);
					int loWord2 = ((temp[counter++] & 0xFF)<<24) | ((temp[counter++] & 0x00FF)<<16) | ((temp[counter++] & 0x000000FF)<<8) | (temp[counter++] & 0x000000FF);
					RawINT64 eventThreshold = new RawINT64(hiWord2, loWord2);

					conditions[i] = new RawWAITCONDITION(
						counter2,
						valueType,
						waitValue,
						testType,
						eventThreshold
					);
				}
			}
		}
		else
		{
			// With fewer than three conditions the per-field getters are used, and they apply the
			// buffer's byte order themselves.
			for (int i = 0; i < conditions.length; i++)
			{
				int counter = buffer.getCARD32asInt();
				RawCOUNTER counter2 = new RawCOUNTER(counter);
				int valueType = buffer.getCARD32asInt();
				// The high words are read as signed INT32 and the low words as CARD32, matching
				// the signed 64-bit values they rebuild.
				int hiWord = buffer.getINT32();
				int loWord = buffer.getCARD32asInt();
				RawINT64 waitValue = new RawINT64(hiWord, loWord);
				int testType = buffer.getCARD32asInt();
				int hiWord2 = buffer.getINT32();
				int loWord2 = buffer.getCARD32asInt();
				RawINT64 eventThreshold = new RawINT64(hiWord2, loWord2);

				conditions[i] = new RawWAITCONDITION(
					counter2,
					valueType,
					waitValue,
					testType,
					eventThreshold
				);
			}
		}
		RawSyncAwaitRequest req = new RawSyncAwaitRequest(clientIndex, sequenceNumber, conditions);
		return new SyncAwaitRequestEnvelope(req);
	}

	/**
	 * Emits only the condition records, 28 bytes each, in the buffer's byte order; the caller must
	 * already have written the header and reserved room.
	 */
	public static void writeBody(RawSyncAwaitRequest req, XByteBuffer buffer)
	{
		// three or more conditions are encoded by hand and written in one bulk copy
		if (req.conditions.length >= 3)
		{
			int counter = 0;
			// Filled in full before one put, so the buffer sees a single bulk write of 28*n bytes.
			byte[] temp = new byte[28*req.conditions.length];
			if (buffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN)
			{
				for (int i = 0; i < req.conditions.length; i++)
				{
					// Low byte first; the (byte) cast keeps only the bottom eight bits of each
					// shift, so xid 0x20000001 writes 01 00 00 20.
					temp[counter++] = (byte) (req.conditions[i].counter.xid);
					temp[counter++] = (byte) (req.conditions[i].counter.xid>>8);
					temp[counter++] = (byte) (req.conditions[i].counter.xid>>16);
					temp[counter++] = (byte) (req.conditions[i].counter.xid>>24);
					temp[counter++] = (byte) (req.conditions[i].valueType);
					temp[counter++] = (byte) (req.conditions[i].valueType>>8);
					temp[counter++] = (byte) (req.conditions[i].valueType>>16);
					temp[counter++] = (byte) (req.conditions[i].valueType>>24);
					temp[counter++] = (byte) (req.conditions[i].waitValue.hiWord);
					temp[counter++] = (byte) (req.conditions[i].waitValue.hiWord>>8);
					temp[counter++] = (byte) (req.conditions[i].waitValue.hiWord>>16);
					temp[counter++] = (byte) (req.conditions[i].waitValue.hiWord>>24);
					temp[counter++] = (byte) (req.conditions[i].waitValue.loWord);
					temp[counter++] = (byte) (req.conditions[i].waitValue.loWord>>8);
					temp[counter++] = (byte) (req.conditions[i].waitValue.loWord>>16);
					temp[counter++] = (byte) (req.conditions[i].waitValue.loWord>>24);
					temp[counter++] = (byte) (req.conditions[i].testType);
					temp[counter++] = (byte) (req.conditions[i].testType>>8);
					temp[counter++] = (byte) (req.conditions[i].testType>>16);
					temp[counter++] = (byte) (req.conditions[i].testType>>24);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.hiWord);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.hiWord>>8);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.hiWord>>16);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.hiWord>>24);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.loWord);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.loWord>>8);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.loWord>>16);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.loWord>>24);
				}
			}
			else
			{
				for (int i = 0; i < req.conditions.length; i++)
				{
					// High byte first, the exact inverse of the big-endian loop in readBody.
					temp[counter++] = (byte) (req.conditions[i].counter.xid>>24);
					temp[counter++] = (byte) (req.conditions[i].counter.xid>>16);
					temp[counter++] = (byte) (req.conditions[i].counter.xid>>8);
					temp[counter++] = (byte) (req.conditions[i].counter.xid);
					temp[counter++] = (byte) (req.conditions[i].valueType>>24);
					temp[counter++] = (byte) (req.conditions[i].valueType>>16);
					temp[counter++] = (byte) (req.conditions[i].valueType>>8);
					temp[counter++] = (byte) (req.conditions[i].valueType);
					temp[counter++] = (byte) (req.conditions[i].waitValue.hiWord>>24);
					temp[counter++] = (byte) (req.conditions[i].waitValue.hiWord>>16);
					temp[counter++] = (byte) (req.conditions[i].waitValue.hiWord>>8);
					temp[counter++] = (byte) (req.conditions[i].waitValue.hiWord);
					temp[counter++] = (byte) (req.conditions[i].waitValue.loWord>>24);
					temp[counter++] = (byte) (req.conditions[i].waitValue.loWord>>16);
					temp[counter++] = (byte) (req.conditions[i].waitValue.loWord>>8);
					temp[counter++] = (byte) (req.conditions[i].waitValue.loWord);
					temp[counter++] = (byte) (req.conditions[i].testType>>24);
					temp[counter++] = (byte) (req.conditions[i].testType>>16);
					temp[counter++] = (byte) (req.conditions[i].testType>>8);
					temp[counter++] = (byte) (req.conditions[i].testType);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.hiWord>>24);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.hiWord>>16);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.hiWord>>8);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.hiWord);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.loWord>>24);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.loWord>>16);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.loWord>>8);
					temp[counter++] = (byte) (req.conditions[i].eventThreshold.loWord);
				}
			}
			// The position in temp must equal 28 * conditions.length here, or the record layout
			// and the declared length would disagree.
			buffer.put(temp);
		}
		else
		{
			// Field order must match the small-count branch of readBody and the 28-byte layout
			// used in getSize.
			for (int i = 0; i < req.conditions.length; i++)
			{
				buffer.putCARD32asInt(req.conditions[i].counter.xid);
				buffer.putCARD32asInt(req.conditions[i].valueType);
				buffer.putINT32(req.conditions[i].waitValue.hiWord);
				buffer.putCARD32asInt(req.conditions[i].waitValue.loWord);
				buffer.putCARD32asInt(req.conditions[i].testType);
				buffer.putINT32(req.conditions[i].eventThreshold.hiWord);
				buffer.putCARD32asInt(req.conditions[i].eventThreshold.loWord);
			}
		}
	}

	/**
	 * Reverses encode: reads the length, then for each condition a flag bit, the counter id and
	 * the six compressed fields. The client index comes from clientCache and not from the stream.
	 */
	public static SyncAwaitRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestData, ForwarderClientState clientCache, XDecodeBuffer in)
	{
		// Same unit as the wire length, so the condition count is worked out as in readBody.
		int length = in.decodeLength();

		RawWAITCONDITION[] conditions = new RawWAITCONDITION[(length-1)/7];
		for (int i = 0; i < conditions.length; i++)
		{
			int counter;
			// a set flag bit means the counter id needs all 32 bits
			if (in.readLowOrderNBits(1)==1)
			{
				// The flag chooses the counter id width: 32 bits, or 29 bits when the top three
				// bits are zero.
				counter = in.decodeCARD32asInt(32);
			}
			else
			{
				counter = in.decodeCARD32asInt(29);
			}
			RawCOUNTER counter2 = new RawCOUNTER(counter);

			// Type and test fields go through the enum coders for SyncValueType and SyncTestType
			// rather than as full 32-bit values.
			int value_type = in.decodeENUMasInt(SyncValueType.class); /* SyncValueType */
			int hi_word = in.decodeINT32();
			int lo_word = in.decodeCARD32asInt();
			RawINT64 wait_value = new RawINT64(hi_word, lo_word);
			int test_type = in.decodeENUMasInt(SyncTestType.class); /* SyncTestType */
			int hi_word2 = in.decodeINT32();
			int lo_word2 = in.decodeCARD32asInt();
			RawINT64 event_threshold = new RawINT64(hi_word2, lo_word2);

			conditions[i] = new RawWAITCONDITION(
				counter2, 
				value_type, 
				wait_value, 
				test_type, 
				event_threshold 
			);
		}

		// The index is taken from the per-client forwarder state, which decode has no other way to
		// learn.
		RawSyncAwaitRequest req = new RawSyncAwaitRequest(clientCache.index, sequenceNumber, conditions);
		return new SyncAwaitRequestEnvelope(req);
	}

	/**
	 * Writes the compressed form that decode reads; every field and the flag bit must keep the
	 * same order and widths as decode.
	 */
	public static void encode(RawSyncAwaitRequest req, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
	{
		// Converts the byte size to words: 60 bytes for two conditions become length 15, which
		// decode turns back into (15-1)/7 = 2.
		int length = getSize(req)>>2;
		out.encodeLength(length);

		for (int i = 0; i < req.conditions.length; i++)
		{
			// COUNTER
			boolean MSB = (req.conditions[i].counter.xid & 0xE0000000) != 0;
			// xid 0x00400001 has its top three bits clear and is sent as flag 0 plus 29 bits; xid
			// 0x20000000 sets bit 29, so it needs flag 1 and all 32 bits.
			if (MSB)
			{
				out.writeLowOrderNBits(1,1);
				out.encodeCARD32asInt(req.conditions[i].counter.xid, 32);
			}
			else
			{
				out.writeLowOrderNBits(0,1);
				out.encodeCARD32asInt(req.conditions[i].counter.xid, 29);
			}

			// The enum coders must get the same enum class as decode, or the two sides would read
			// different value sets.
			out.encodeENUMasInt(req.conditions[i].valueType, SyncValueType.class); /* SyncValueType */
			out.encodeINT32(req.conditions[i].waitValue.hiWord);
			out.encodeCARD32asInt(req.conditions[i].waitValue.loWord);
			out.encodeENUMasInt(req.conditions[i].testType, SyncTestType.class); /* SyncTestType */
			out.encodeINT32(req.conditions[i].eventThreshold.hiWord);
			out.encodeCARD32asInt(req.conditions[i].eventThreshold.loWord);
		}
	}

	public SyncAwaitRequestEnvelope(RawSyncAwaitRequest req)
	{
		super(req);
	}
	
	/**
	 * Size in bytes, including the 4-byte header word.
	 */
	public int getSize()
	{
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> buffer)
	{
		// Asks only for the body's bytes, 28 per condition; the 4-byte header counted by getSize
		// is left out of this reservation.
		int size = getSize(request) - 4;
		XByteBuffer out = buffer.need(size);
		writeBody(request, out);
	}
	/**
	 * Instance form that passes the wrapped request to the static encoder with the same client and
	 * request caches.
	 */
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
	{
		encode(request, clientCache, requestCache, out);
	}


}
