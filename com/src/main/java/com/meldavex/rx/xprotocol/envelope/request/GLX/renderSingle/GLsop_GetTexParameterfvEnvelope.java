/*
 * Moves one GLX single request with three 32-bit fields (tag, target, pname) between a raw
 * request, the X byte stream, the compressor stream and a replayed copy. The factory binds these
 * conversions to the GLX major opcode and this request's minor opcode. The instance methods
 * delegate to the static writeBody and encode for the wrapped request. target and pname stay plain
 * ints throughout, and every reader and writer uses the same field order.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexParameterfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTexParameterfvEnvelope extends XRequestEnvelope<RawGLsop_GetTexParameterfv>
{
	/**
	 * Factory hooks: bytes are read through readBody, compressed input through decode, and the
	 * request is marked sequenced and synchronous.
	 */
	public static final IRequestFactory<RawGLsop_GetTexParameterfv> factory = new IRequestFactory<RawGLsop_GetTexParameterfv>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetTexParameterfv;
		}

		@Override
		public boolean hasSequenceNumber()
		{
			return true;
		}

		@Override
		public boolean isSynchronous()
		{
			return true;
		}

		@Override
		public GLsop_GetTexParameterfvEnvelope create(RawGLsop_GetTexParameterfv request)
		{
			return new GLsop_GetTexParameterfvEnvelope(request);
		}

		@Override
		public GLsop_GetTexParameterfvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// detail and length are not used, since the body is always three CARD32 fields.
			return GLsop_GetTexParameterfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_GetTexParameterfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetTexParameterfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		@Override
		public RawGLsop_GetTexParameterfv translate(RawGLsop_GetTexParameterfv request, ITranslator translator)
		{
			// The replay copy keeps tag, target and pname, and takes its client index and sequence
			// number from the translator.
			return new RawGLsop_GetTexParameterfv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.target, request.pname);
		}
	};
	
	public static GLsop_GetTexParameterfvEnvelope create(int clientIndex, long sequenceNumber, int tag, int target, int pname)
	{
		RawGLsop_GetTexParameterfv request = new RawGLsop_GetTexParameterfv(clientIndex, sequenceNumber, tag, target, pname);
		return new GLsop_GetTexParameterfvEnvelope(request);
	}

	public static GLsop_GetTexParameterfvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// Reads 12 bytes as tag, target, pname, which writeBody writes back in the same order.
		int tag = buffer.getCARD32asInt();
		int target = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();

		RawGLsop_GetTexParameterfv request = new RawGLsop_GetTexParameterfv(clientIndex, sequenceNumber, tag, target, pname);
		return new GLsop_GetTexParameterfvEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetTexParameterfv request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.target);
		buffer.putCARD32asInt(request.pname);
	}

	public static GLsop_GetTexParameterfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int tag = buffer.decodeCARD32asInt();
		int target = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();

		// The client index is read from clientCache.index, so the request is attributed to the
		// client whose cache is decoding.
		RawGLsop_GetTexParameterfv request = new RawGLsop_GetTexParameterfv(clientCache.index, sequenceNumber, tag, target, pname);
		return new GLsop_GetTexParameterfvEnvelope(request);
	}

	public static void encode(RawGLsop_GetTexParameterfv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// This order must match decode field for field, because each decode call consumes what the
		// matching encode produced.
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.target);
		buffer.encodeCARD32asInt(request.pname);
	}

	public GLsop_GetTexParameterfvEnvelope(RawGLsop_GetTexParameterfv request)
	{
		super(request);
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	@Override
	public int getSize()
	{
		// 16 = 3 CARD32 fields × 4 bytes + the 4-byte X request header, which this class does not
		// write.
		return 16;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// 12 bytes covers the three putCARD32asInt calls in the static writeBody, and adding a
		// field means raising both this count and getSize.
		XByteBuffer buffer = output.need(12);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
