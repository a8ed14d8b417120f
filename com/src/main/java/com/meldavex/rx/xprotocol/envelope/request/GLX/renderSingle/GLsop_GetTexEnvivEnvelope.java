/*
 * Carries a GLX GetTexEnviv single request, a context tag followed by a target and a pname,
 * between raw bytes (readBody, writeBody), compressed form (decode, encode) and a playback copy
 * built by the factory's translate. The static factory is keyed by the GLX major opcode and the
 * X_GLsop_GetTexEnviv minor opcode and forwards readBody and decode to the static methods below.
 * Target and pname are plain ints on the request, and every path moves the three values as CARD32s
 * in the order tag, target, pname; the layout is the same as GetTexEnvfv, with only the minor
 * opcode and request type differing.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexEnviv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX single-op request RawGLsop_GetTexEnviv.
 */
public final class GLsop_GetTexEnvivEnvelope
extends XRequestEnvelope<RawGLsop_GetTexEnviv>
{
	/**
	 * Returns true, agreeing with the factory's isSynchronous.
	 */
	@Override
	public boolean isSynchronous()
	{
		return true;
	}
	
	/**
	 * HEADER_LENGTH of 8 counts the 4-byte tag plus 4 bytes not covered by writeBody's
	 * reservation; the other two constants are one CARD32 each.
	 */
	private static final int HEADER_LENGTH = 8;
	private static final int TARGET_LENGTH = 4;
	private static final int PNAME_LENGTH = 4;
	
	/**
	 * Stateless, so this single instance serves all clients.
	 */
	public static final IRequestFactory<RawGLsop_GetTexEnviv> factory = new IRequestFactory<RawGLsop_GetTexEnviv>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetTexEnviv;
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
		public GLsop_GetTexEnvivEnvelope create(RawGLsop_GetTexEnviv request)
		{
			return new GLsop_GetTexEnvivEnvelope(request);
		}
		
		// detail and dataLength are unused because the body never varies from three CARD32 values.
		@Override
		public GLsop_GetTexEnvivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException
		{
			return GLsop_GetTexEnvivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public GLsop_GetTexEnvivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetTexEnvivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Carries over tag, target and pname unchanged and swaps in the translator's client index
		// and sequence number.
		@Override
		public RawGLsop_GetTexEnviv translate(RawGLsop_GetTexEnviv request, ITranslator translator)
		{
			return new RawGLsop_GetTexEnviv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.target, request.pname);
		}
	};
	
	public static GLsop_GetTexEnvivEnvelope create(int clientIndex, long sequenceNumber, int tag, int target, int pname)
	{
		RawGLsop_GetTexEnviv request = new RawGLsop_GetTexEnviv(clientIndex, sequenceNumber, tag, target, pname);
		return new GLsop_GetTexEnvivEnvelope(request);
	}
	
	/**
	 * Reads tag, target, pname in the order writeBody emits them; the two must change together.
	 */
	public static GLsop_GetTexEnvivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
		throws ErrorException
	{
		int i_tag = buffer.getCARD32asInt();
		int i_target = buffer.getCARD32asInt();
		int i_pname = buffer.getCARD32asInt();
		RawGLsop_GetTexEnviv request = new RawGLsop_GetTexEnviv(clientIndex, sequenceNumber, i_tag, i_target, i_pname);
		return new GLsop_GetTexEnvivEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetTexEnviv request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.target);
		buffer.putCARD32asInt(request.pname);
	}
	
	/**
	 * Mirrors encode value for value; the client index is read from clientCache.index and
	 * requestCache is ignored.
	 */
	public static GLsop_GetTexEnvivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int i_tag = buffer.decodeCARD32asInt();
		int i_target = buffer.decodeCARD32asInt();
		int i_pname = buffer.decodeCARD32asInt();
		RawGLsop_GetTexEnviv request = new RawGLsop_GetTexEnviv(clientCache.index, sequenceNumber, i_tag, i_target, i_pname);
		return new GLsop_GetTexEnvivEnvelope(request);
	}
	
	/**
	 * Encodes the three ints in decode's order; neither cache is consulted.
	 */
	public static void encode(RawGLsop_GetTexEnviv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.target);
		buffer.encodeCARD32asInt(request.pname);
	}
	
	public GLsop_GetTexEnvivEnvelope(RawGLsop_GetTexEnviv request)
	{
		super(request);
	}
	
	/**
	 * Always 8 + 4 + 4 = 16 bytes, since no field has a variable length.
	 */
	@Override
	public int getSize()
	{
		int length = HEADER_LENGTH;
		length += TARGET_LENGTH;
		length += PNAME_LENGTH;
		return length;
	}
	
	/**
	 * Reserves getSize() - 4 = 12 bytes, just enough for the tag, target and pname written next.
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		XByteBuffer buffer = output.need(getSize() - 4);
		writeBody(this.request, buffer);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
