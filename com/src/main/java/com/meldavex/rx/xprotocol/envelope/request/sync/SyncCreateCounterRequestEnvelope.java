/*
 * Converts the sync extension's create-counter request between its object form and two wire forms.
 * The plain byte layout is read by readBody and written by writeBody, and a bit-packed form is
 * read by decode and written by encode. The body has a fixed shape: a counter ID followed by a
 * 64-bit initial value, split into a signed high word and an unsigned low word. Because of this,
 * neither form carries a length or mask. The factory dispatches to these methods under the SYNC
 * opcode.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncCreateCounterRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncCreateCounterRequestEnvelope extends XRequestEnvelope<RawSyncCreateCounterRequest>
{
	public static SyncCreateCounterRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOUNTER counter, RawINT64 initialValue)
	{
		RawSyncCreateCounterRequest request = new RawSyncCreateCounterRequest(clientIndex, sequenceNumber, counter, initialValue);
		return new SyncCreateCounterRequestEnvelope(request);
	}
	
	/**
	 * Reads the fixed 12-byte body. No length is needed because none of its fields are optional.
	 */
	public static SyncCreateCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		int counter_xid = buffer.getCARD32asInt();
		RawCOUNTER counter = new RawCOUNTER(counter_xid);
		int initialValue_hiWord = buffer.getINT32();
		int initialValue_loWord = buffer.getCARD32asInt();
		RawINT64 initialValue = new RawINT64(initialValue_hiWord, initialValue_loWord);
		RawSyncCreateCounterRequest request = new RawSyncCreateCounterRequest(clientIndex, sequenceNumber, counter, initialValue);
		return new SyncCreateCounterRequestEnvelope(request);
	}
	
	public static void writeBody(RawSyncCreateCounterRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.counter.xid);
		buffer.putINT32(request.initialValue.hiWord);
		buffer.putCARD32asInt(request.initialValue.loWord);
	}
	
	/**
	 * No length is decoded here because encode writes none, and the fields must be read in the
	 * same order encode writes them.
	 */
	public static SyncCreateCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int counter_xid;
		// A flag of 1 means a full 32-bit ID follows, and 0 means it was sent in 29 bits.
		if (buffer.readLowOrderNBits(1) == 1)
			counter_xid = buffer.decodeCARD32asInt(32);
		else
			counter_xid = buffer.decodeCARD32asInt(29);
		RawCOUNTER counter = new RawCOUNTER(counter_xid);
		int initialValue_hiWord = buffer.decodeINT32();
		int initialValue_loWord = buffer.decodeCARD32asInt();
		RawINT64 initialValue = new RawINT64(initialValue_hiWord, initialValue_loWord);
		RawSyncCreateCounterRequest request = new RawSyncCreateCounterRequest(clientCache.index, sequenceNumber, counter, initialValue);
		return new SyncCreateCounterRequestEnvelope(request);
	}
	
	public static void encode(RawSyncCreateCounterRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// An ID with any of its top three bits set needs the full 32-bit form behind flag 1. Other
		// IDs fit in 29 bits behind flag 0, so for example 0x00400001 takes the short form.
		if ((request.counter.xid & 0xE0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.counter.xid, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.counter.xid, 29);
		}
		buffer.encodeINT32(request.initialValue.hiWord);
		buffer.encodeCARD32asInt(request.initialValue.loWord);
	}
	
	public static final IRequestFactory<RawSyncCreateCounterRequest> factory = new IRequestFactory<RawSyncCreateCounterRequest>() {
		public @Override OpCode getMajorOpCode()
		{
			return OpCode.SYNC;
		}
		public @Override Enum<?> getMinorOpCode()
		{
			return SyncOpCode.SyncCreateCounter;
		}
		public @Override boolean hasSequenceNumber()
		{
			return true;
		}
		public @Override boolean isSynchronous()
		{
			return false;
		}
		
		public @Override SyncCreateCounterRequestEnvelope create(RawSyncCreateCounterRequest request)
		{
			return new SyncCreateCounterRequestEnvelope(request);
		}
		
		// The detail and length arguments are ignored since the body size is fixed.
		public @Override SyncCreateCounterRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return SyncCreateCounterRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		public @Override SyncCreateCounterRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return SyncCreateCounterRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Only the counter ID is remapped. The initial value object is passed on unchanged, and
		// the client index and sequence number come from the translator.
		public @Override RawSyncCreateCounterRequest translate(RawSyncCreateCounterRequest request, ITranslator translator)
		{
			int counter_xid;
			counter_xid = translator.translateXID(request.counter.xid);
			RawCOUNTER counter = new RawCOUNTER(counter_xid);
			return new RawSyncCreateCounterRequest(translator.getClientIndex(), translator.getSequenceNumber(), counter, request.initialValue);
		}
	};
	
	public SyncCreateCounterRequestEnvelope(RawSyncCreateCounterRequest request)
	{
		super(request);
	}
	
	/**
	 * The 16 bytes are a 4-byte header, 4 for the counter ID and 8 for the initial value.
	 */
	public @Override int getSize()
	{
		return 16;
	}
	
	public @Override void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// 12 is getSize minus the 4-byte header, which is exactly the number of bytes
		// writeBody(request, buffer) puts.
		XByteBuffer buffer = output.need(12);
		writeBody(request, buffer);
	}
	
	public @Override void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
