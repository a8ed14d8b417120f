/*
 * Converts the X11 ChangeActivePointerGrab request, holding a cursor ID, a timestamp and a 16-bit
 * pointer event mask, between its 12-byte uncompressed body and the compressed stream. readBody
 * and writeBody follow the wire layout field by field, ending in two pad bytes. encode and decode
 * send a one-bit width flag before the cursor so small IDs take 29 bits, then the timestamp
 * through the shared timestamp cache and the event mask through a short cache looked up by name.
 * The factory exposes these routines to generic dispatch, and FieldSet1 carries the cursor ID so
 * requests coded through it send only timestamp and mask.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeActivePointerGrabRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ChangeActivePointerGrabRequestEnvelope extends XRequestEnvelope<RawChangeActivePointerGrabRequest>
{
	public static ChangeActivePointerGrabRequestEnvelope create(int clientIndex, long sequenceNumber,
		RawCURSOR cursorID, RawTIMESTAMP timestamp, RawSETofPOINTER_EVENT eventMask)
	{
		RawChangeActivePointerGrabRequest request = new RawChangeActivePointerGrabRequest(clientIndex, sequenceNumber,
			cursorID, timestamp, eventMask);
		return new ChangeActivePointerGrabRequestEnvelope(request);
	}
	
	/**
	 * This request does not use the header's detail byte, so the factory drops it before calling
	 * here.
	 */
	public static ChangeActivePointerGrabRequestEnvelope readBody(int clientIndex, long sequenceNumber,
		XByteBuffer buffer) throws ErrorException
	{
		int value;
		// Fields are read in wire order: cursor (4 bytes), timestamp (4), event mask (2), then 2
		// pad bytes, totaling 12.
		value = buffer.getCARD32asInt();
		RawCURSOR cursorID = new RawCURSOR(value);
		value = buffer.getCARD32asInt();
		RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
		value = buffer.getCARD16();
		RawSETofPOINTER_EVENT eventMask = new RawSETofPOINTER_EVENT(value);
		// Skipping the two pad bytes leaves the buffer at the end of the 12-byte body.
		buffer.skipPAD8(2);
		RawChangeActivePointerGrabRequest request = new RawChangeActivePointerGrabRequest(clientIndex, sequenceNumber,
			cursorID, timestamp, eventMask);
		return new ChangeActivePointerGrabRequestEnvelope(request);
	}
	
	public static void writeBody(RawChangeActivePointerGrabRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.cursorID.xid);
		buffer.putCARD32asInt(request.timestamp.value);
		buffer.putCARD16(request.eventMask.value);
		// The two pad bytes bring the body to 12 bytes, matching need(12) and getSize() minus the
		// header.
		buffer.putPAD8(2);
	}
	
	public static ChangeActivePointerGrabRequestEnvelope decode(long sequenceNumber,
		SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
		XDecodeBuffer buffer)
	{
		int value;
		// The flag bit written by encode picks the width: 1 means the cursor needed all 32 bits, 0
		// means it fit in 29.
		if(buffer.readLowOrderNBits(1) == 1)
		{
			value = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
		}
		else
		{
			value = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
		}
		RawCURSOR cursorID = new RawCURSOR(value);
		value = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
		RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
		// The cache name and size must match encode's exactly, since the short cache is looked up
		// by this name.
		value = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawChangeActivePointerGrabRequest.eventMask.value", 8), 16);
		RawSETofPOINTER_EVENT eventMask = new RawSETofPOINTER_EVENT(value);
		RawChangeActivePointerGrabRequest request = new RawChangeActivePointerGrabRequest(clientCache.index, sequenceNumber,
			cursorID, timestamp, eventMask);
		return new ChangeActivePointerGrabRequestEnvelope(request);
	}
	
	public static void encode(RawChangeActivePointerGrabRequest request, ForwarderClientState clientCache,
		SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// The mask 0xE0000000 tests the top three bits: an XID of 0x00400001 has them clear and is
		// sent in 29 bits after a 0 flag, while 0xE0000001 needs a 1 flag and all 32 bits.
		if((request.cursorID.xid & 0xE0000000) != 0)
		{
			// The flag is written before the value so decode can read it first and choose the same
			// width.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.cursorID.xid, clientCache.requestCache.cursorCache, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.cursorID.xid, clientCache.requestCache.cursorCache, 29);
		}
		// Timestamp and event mask follow the cursor in the same order decode reads them.
		buffer.encodeCARD32asInt(request.timestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);
		buffer.encodeCARD16(request.eventMask.value, clientCache.requestCache.getShortCache("RawChangeActivePointerGrabRequest.eventMask.value", 8), 16);
	}
	
	/**
	 * Factory binding the CHANGE_ACTIVE_POINTER_GRAB opcode to this class's static routines; there
	 * is no minor opcode, and the request counts a sequence number but is not synchronous.
	 */
	public static final IRequestFactory<RawChangeActivePointerGrabRequest> factory = new IRequestFactory<RawChangeActivePointerGrabRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.CHANGE_ACTIVE_POINTER_GRAB;
		}
		
		@Override
		public Enum getMinorOpCode()
		{
			return null;
		}
		
		@Override
		public boolean hasSequenceNumber()
		{
			return true;
		}
		
		@Override
		public boolean isSynchronous()
		{
			return false;
		}
		
		@Override
		public ChangeActivePointerGrabRequestEnvelope create(RawChangeActivePointerGrabRequest request)
		{
			return new ChangeActivePointerGrabRequestEnvelope(request);
		}
		
		@Override
		public ChangeActivePointerGrabRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
			int length, XByteBuffer buffer) throws ErrorException
		{
			return ChangeActivePointerGrabRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public ChangeActivePointerGrabRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XDecodeBuffer buffer)
		{
			return ChangeActivePointerGrabRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		// Only the cursor ID goes through translateXID because it is a resource ID; timestamp and
		// event mask are copied unchanged, with the translator's client index and sequence number.
		@Override
		public RawChangeActivePointerGrabRequest translate(RawChangeActivePointerGrabRequest request, ITranslator translator)
		{
			int xid = translator.translateXID(request.cursorID.xid);
			RawCURSOR cursorID = new RawCURSOR(xid);
			return new RawChangeActivePointerGrabRequest(translator.getClientIndex(), translator.getSequenceNumber(), cursorID, request.timestamp, request.eventMask);		}
	};
	
	public ChangeActivePointerGrabRequestEnvelope(RawChangeActivePointerGrabRequest request)
	{
		super(request);
	}
	
	/**
	 * 16 bytes: the 4-byte request header plus the 12-byte body.
	 */
	@Override
	public int getSize()
	{
		return 16;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// need(12) reserves only the body, which is getSize() minus the 4 header bytes.
		XByteBuffer buffer = output.need(12);
		writeBody(request, buffer);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
		XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
	
	@Override
	public RequestFieldSet[] getFieldSets()
	{
		return new RequestFieldSet[] { new FieldSet1(this) };
	}
	
	/**
	 * Field set keyed by cursor ID, so requests with equal cursors compare equal; its encode skips
	 * both the width flag and the cursor, and its decode restores the cursor from this instance.
	 */
	public static final class FieldSet1 implements RequestFieldSet<RawChangeActivePointerGrabRequest>
	{
		private final RawCURSOR cursorID;
		
		public FieldSet1(XRequestEnvelope<RawChangeActivePointerGrabRequest> envelope)
		{
			RawChangeActivePointerGrabRequest request = envelope.getRequest();
			this.cursorID = request.cursorID;
		}
		
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.CHANGE_ACTIVE_POINTER_GRAB;
		}
		
		@Override
		public Enum getMinorOpCode()
		{
			return null;
		}
		
		@Override
		public boolean hasSequenceNumber()
		{
			return true;
		}
		
		@Override
		public boolean isSynchronous()
		{
			return false;
		}
		
		@Override
		public void encode(XRequestEnvelope<RawChangeActivePointerGrabRequest> envelope,
			ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer)
		{
			RawChangeActivePointerGrabRequest request = envelope.getRequest();
			// Same caches and order as the full encode minus the cursor, so FieldSet1.decode must
			// read the timestamp first and then the mask.
			buffer.encodeCARD32asInt(request.timestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);
			buffer.encodeCARD16(request.eventMask.value, clientCache.requestCache.getShortCache("RawChangeActivePointerGrabRequest.eventMask.value", 8), 16);
		}
		
		@Override
		public XRequestEnvelope<RawChangeActivePointerGrabRequest> decode(long sequenceNumber,
			ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XDecodeBuffer buffer)
		{
			int value;
			value = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
			RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
			value = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawChangeActivePointerGrabRequest.eventMask.value", 8), 16);
			RawSETofPOINTER_EVENT eventMask = new RawSETofPOINTER_EVENT(value);
			RawChangeActivePointerGrabRequest request = new RawChangeActivePointerGrabRequest(clientCache.index, sequenceNumber,
				this.cursorID, timestamp, eventMask);
			return new ChangeActivePointerGrabRequestEnvelope(request);
		}
		
		/**
		 * Combines the opcode ordinal with the cursor's own hash, consistent with equals, which
		 * compares cursor IDs through RawCURSOR.equals.
		 */
		@Override
		public int hashCode()
		{
			int result = getMajorOpCode().ordinal();
			result = 31 * result + this.cursorID.hashCode();
			return result;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			if(obj == null)
			{
				return false;
			}
			if(getClass() != obj.getClass())
			{
				return false;
			}
			
			FieldSet1 that = (FieldSet1)obj;
			
			if(!this.cursorID.equals(that.cursorID))
			{
				return false;
			}
			
			return true;
		}
		
		@Override
		public String toString()
		{
			return "ChangeActivePointerGrabRequestEnvelope.FieldSet1[cursorID]";
		}
	}
}
