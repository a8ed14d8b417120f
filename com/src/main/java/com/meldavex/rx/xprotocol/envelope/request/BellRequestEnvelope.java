/*
 * Converts the X11 Bell request, whose only parameter is the volume percent carried in the
 * header's detail byte, so the uncompressed body is empty. readBody takes the percent from detail
 * and writeBody writes nothing, while decode and encode send the percent as one CARD8 byte in the
 * compressed stream. The factory exposes these routines to generic dispatch, and FieldSet1 folds
 * the percent into the field set so a request coded through it adds no bits at all.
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
import com.meldavex.rx.xserver.clientconnector.request.RawBellRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class BellRequestEnvelope extends XRequestEnvelope<RawBellRequest>
{
	public static BellRequestEnvelope create(int clientIndex, long sequenceNumber, byte percent)
	{
		RawBellRequest request = new RawBellRequest(clientIndex, sequenceNumber, percent);
		return new BellRequestEnvelope(request);
	}
	
	public static BellRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
		XByteBuffer buffer) throws ErrorException
	{
		// X11 defines the percent as a signed 8-bit value, so the detail byte is kept without
		// masking; a detail of -50 stays -50.
		byte percent = detail;
		RawBellRequest request = new RawBellRequest(clientIndex, sequenceNumber, percent);
		return new BellRequestEnvelope(request);
	}
	
	/**
	 * Nothing is written because the percent travels in the header's detail byte, not in the body.
	 */
	public static void writeBody(RawBellRequest request, XByteBuffer buffer)
	{
		// empty body
	}
	
	public static BellRequestEnvelope decode(long sequenceNumber,
		SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
		XDecodeBuffer buffer)
	{
		byte percent;
		// One plain byte with no cache, mirroring the single encodeCARD8asByte call in encode.
		percent = buffer.decodeCARD8asByte();
		RawBellRequest request = new RawBellRequest(clientCache.index, sequenceNumber, percent);
		return new BellRequestEnvelope(request);
	}
	
	public static void encode(RawBellRequest request, ForwarderClientState clientCache,
		SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD8asByte(request.percent);
	}
	
	public static final IRequestFactory<RawBellRequest> factory = new IRequestFactory<RawBellRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.BELL;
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
		public BellRequestEnvelope create(RawBellRequest request)
		{
			return new BellRequestEnvelope(request);
		}
		
		// The body is empty, so length is ignored and the static readBody reads nothing from
		// buffer.
		@Override
		public BellRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
			int length, XByteBuffer buffer) throws ErrorException
		{
			return BellRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
		}
		
		@Override
		public BellRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XDecodeBuffer buffer)
		{
			return BellRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		// For replay, the percent is kept and the translator's client index and sequence number
		// replace the recorded ones.
		@Override
		public RawBellRequest translate(RawBellRequest request, ITranslator translator)
		{
			return new RawBellRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.percent);		}
	};
	
	public BellRequestEnvelope(RawBellRequest request)
	{
		super(request);
	}
	
	/**
	 * 4 bytes: only the request header, since the body is empty.
	 */
	@Override
	public int getSize()
	{
		return 4;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// need(0) because there is no body to reserve space for.
		XByteBuffer buffer = output.need(0);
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
	 * Field set keyed by percent; since that is the request's only field, encode emits nothing and
	 * decode rebuilds the request from the stored percent plus the given client index and sequence
	 * number.
	 */
	public static final class FieldSet1 implements RequestFieldSet<RawBellRequest>
	{
		private final byte percent;
		
		public FieldSet1(XRequestEnvelope<RawBellRequest> envelope)
		{
			RawBellRequest request = envelope.getRequest();
			this.percent = request.percent;
		}
		
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.BELL;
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
		public void encode(XRequestEnvelope<RawBellRequest> envelope,
			ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer)
		{
			// empty body
		}
		
		@Override
		public XRequestEnvelope<RawBellRequest> decode(long sequenceNumber,
			ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XDecodeBuffer buffer)
		{
			RawBellRequest request = new RawBellRequest(clientCache.index, sequenceNumber,
				this.percent);
			return new BellRequestEnvelope(request);
		}
		
		/**
		 * The byte is sign-extended before being added, so a percent of -50 yields 31 * ordinal -
		 * 50; this stays consistent with equals, which compares percent alone.
		 */
		@Override
		public int hashCode()
		{
			int result = getMajorOpCode().ordinal();
			result = 31 * result + this.percent;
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
			
			if(this.percent != that.percent)
			{
				return false;
			}
			
			return true;
		}
		
		@Override
		public String toString()
		{
			return "BellRequestEnvelope.FieldSet1[percent]";
		}
	}
}
