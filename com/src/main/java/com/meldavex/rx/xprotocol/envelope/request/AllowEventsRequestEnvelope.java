/*
 * Converts the X11 AllowEvents request between its raw wire form and the compressed stream.
 * readBody and writeBody handle the uncompressed layout, where the mode rides in the header's
 * detail byte and the body is a single 32-bit timestamp. decode and encode handle the compressed
 * form, sending the mode as an enum and the timestamp through the shared timestamp cache, always
 * in that order. The factory exposes these static routines to generic dispatch by opcode, and
 * FieldSet1 lets the compressor carry the mode inside the field set so only the timestamp is
 * coded.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawAllowEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.AllowEventsMode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class AllowEventsRequestEnvelope extends XRequestEnvelope<RawAllowEventsRequest>
{
	public static AllowEventsRequestEnvelope create(int clientIndex, long sequenceNumber,
		int mode, RawTIMESTAMP timestamp)
	{
		RawAllowEventsRequest request = new RawAllowEventsRequest(clientIndex, sequenceNumber,
			mode, timestamp);
		return new AllowEventsRequestEnvelope(request);
	}
	
	public static AllowEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber,
		byte detail, XByteBuffer buffer) throws ErrorException
	{
		// Masking treats the detail byte as unsigned, so a detail of 0x82 yields mode 130 rather
		// than -126.
		int mode = detail & 0xFF;
		int value;
		// The body holds only the 32-bit timestamp, so the buffer must already sit just past the
		// 4-byte request header.
		value = buffer.getCARD32asInt();
		RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
		RawAllowEventsRequest request = new RawAllowEventsRequest(clientIndex, sequenceNumber,
			mode, timestamp);
		return new AllowEventsRequestEnvelope(request);
	}
	
	public static void writeBody(RawAllowEventsRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.timestamp.value);
	}
	
	public static AllowEventsRequestEnvelope decode(long sequenceNumber,
		SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
		XDecodeBuffer buffer)
	{
		int mode;
		// Mode is read before the timestamp because encode writes them in that order; changing the
		// order on only one side makes every later value decode wrongly.
		mode = buffer.decodeENUMasInt(AllowEventsMode.class);
		int value;
		// Must pass the same cache and 32-bit width as encode so both sides arrive at the same
		// timestamp value.
		value = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
		RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
		RawAllowEventsRequest request = new RawAllowEventsRequest(clientCache.index, sequenceNumber,
			mode, timestamp);
		return new AllowEventsRequestEnvelope(request);
	}
	
	public static void encode(RawAllowEventsRequest request, ForwarderClientState clientCache,
		SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeENUMasInt(request.mode, AllowEventsMode.class);
		buffer.encodeCARD32asInt(request.timestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);
	}
	
	/**
	 * Factory binding the ALLOW_EVENTS opcode to this class's static routines; there is no minor
	 * opcode, so getMinorOpCode returns null, and the request counts a sequence number but is not
	 * synchronous.
	 */
	public static final IRequestFactory<RawAllowEventsRequest> factory = new IRequestFactory<RawAllowEventsRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.ALLOW_EVENTS;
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
		public AllowEventsRequestEnvelope create(RawAllowEventsRequest request)
		{
			return new AllowEventsRequestEnvelope(request);
		}
		
		// The length argument is ignored because the body is always one fixed 4-byte timestamp.
		@Override
		public AllowEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber,
			byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return AllowEventsRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
		}
		
		@Override
		public AllowEventsRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XDecodeBuffer buffer)
		{
			return AllowEventsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache,
				buffer);
		}
		// For replay, the request is rebuilt with the translator's client index and sequence
		// number while mode and timestamp are copied unchanged.
		@Override
		public RawAllowEventsRequest translate(RawAllowEventsRequest request, ITranslator translator)
		{
			return new RawAllowEventsRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.mode, request.timestamp);		}
	};
	
	public AllowEventsRequestEnvelope(RawAllowEventsRequest request)
	{
		super(request);
	}
	
	/**
	 * 8 bytes in total: the 4-byte request header plus the 4-byte timestamp body.
	 */
	@Override
	public int getSize()
	{
		return 8;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// need(4) covers only the body, which is getSize() minus the 4 header bytes.
		XByteBuffer buffer = output.need(4);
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
	 * Field set keyed by mode, so requests with equal modes compare equal; its encode carries only
	 * the timestamp and its decode restores the mode from this instance.
	 */
	public static final class FieldSet1 implements RequestFieldSet<RawAllowEventsRequest>
	{
		private final int mode;
		
		public FieldSet1(XRequestEnvelope<RawAllowEventsRequest> envelope)
		{
			RawAllowEventsRequest request = envelope.getRequest();
			this.mode = request.mode;
		}
		
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.ALLOW_EVENTS;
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
		
		/**
		 * Mode is left out here because the decoding side takes it from its own matching
		 * FieldSet1.
		 */
		@Override
		public void encode(XRequestEnvelope<RawAllowEventsRequest> envelope,
			ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer)
		{
			RawAllowEventsRequest request = envelope.getRequest();
			buffer.encodeCARD32asInt(request.timestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);
		}
		
		@Override
		public XRequestEnvelope<RawAllowEventsRequest> decode(long sequenceNumber,
			ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XDecodeBuffer buffer)
		{
			int value;
			value = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
			RawTIMESTAMP timestamp = new RawTIMESTAMP(value);
			RawAllowEventsRequest request = new RawAllowEventsRequest(clientCache.index,
				sequenceNumber, mode, timestamp);
			return new AllowEventsRequestEnvelope(request);
		}
		
		/**
		 * Combines the opcode ordinal with the mode, consistent with equals, which compares mode
		 * alone after the class check; mode 2 gives 31 * ordinal + 2.
		 */
		@Override
		public int hashCode()
		{
			int result = getMajorOpCode().ordinal();
			result = 31 * result + this.mode;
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
			
			if(this.mode != that.mode)
			{
				return false;
			}
			
			return true;
		}
		
		@Override
		public String toString()
		{
			return "AllowEventsRequestEnvelope.FieldSet1[mode]";
		}
	}
}
