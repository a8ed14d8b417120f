/*
 * Carries a GLX GetShaderiv single request between three forms: raw bytes through readBody and
 * writeBody, compressed form through decode and encode, and a rebuilt request for playback through
 * the factory's translate. Dispatch code uses the static factory, keyed by the GLX major opcode
 * and the X_GLsop_GetShaderiv minor opcode, and its readBody and decode only hand off to the
 * static methods of the same name. Every path handles three 32-bit values in one fixed order: the
 * context tag, then target, then pname, with target and pname held together in a
 * RawGL_GetShaderiv.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetShaderiv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetShaderiv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX single-op request RawGLsop_GetShaderiv.
 */
public final class GLsop_GetShaderivEnvelope
extends XRequestEnvelope<RawGLsop_GetShaderiv>
{
	/**
	 * Returns true, the same answer the factory gives below.
	 */
	@Override
	public boolean isSynchronous()
	{
		return true;
	}
	
	/**
	 * HEADER_LENGTH of 8 covers the 4-byte tag plus 4 bytes that writeBody does not write, since
	 * it asks for getSize() - 4; each of the other two constants is one CARD32 field.
	 */
	private static final int HEADER_LENGTH = 8;
	private static final int TARGET_LENGTH = 4;
	private static final int PNAME_LENGTH = 4;
	
	/**
	 * Stateless singleton with no fields, so one instance serves every client and every call.
	 */
	public static final IRequestFactory<RawGLsop_GetShaderiv> factory = new IRequestFactory<RawGLsop_GetShaderiv>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetShaderiv;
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
		public GLsop_GetShaderivEnvelope create(RawGLsop_GetShaderiv request)
		{
			return new GLsop_GetShaderivEnvelope(request);
		}
		
		// detail and dataLength are not used because the body always holds exactly three CARD32
		// values.
		@Override
		public GLsop_GetShaderivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException
		{
			return GLsop_GetShaderivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public GLsop_GetShaderivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetShaderivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Keeps tag and data from the given request but takes the client index and sequence number
		// from the translator instead of the recorded request.
		@Override
		public RawGLsop_GetShaderiv translate(RawGLsop_GetShaderiv request, ITranslator translator)
		{
			return new RawGLsop_GetShaderiv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}
	};
	
	public static GLsop_GetShaderivEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetShaderiv data)
	{
		RawGLsop_GetShaderiv request = new RawGLsop_GetShaderiv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetShaderivEnvelope(request);
	}
	
	/**
	 * Reads tag, target and pname in that order; writeBody must keep the same order or a
	 * read-after-write swaps fields.
	 */
	public static GLsop_GetShaderivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
		throws ErrorException
	{
		int i_tag = buffer.getCARD32asInt();
		int i_data_target = buffer.getCARD32asInt();
		int i_data_pname = buffer.getCARD32asInt();
		RawGL_GetShaderiv data = new RawGL_GetShaderiv(i_data_target, i_data_pname);
		RawGLsop_GetShaderiv request = new RawGLsop_GetShaderiv(clientIndex, sequenceNumber, i_tag, data);
		return new GLsop_GetShaderivEnvelope(request);
	}
	
	public static void writeBody(RawGLsop_GetShaderiv request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.target);
		buffer.putCARD32asInt(request.data.pname);
	}
	
	/**
	 * Same three values, in the same order as encode writes them; the client index comes from
	 * clientCache.index and requestCache is not read.
	 */
	public static GLsop_GetShaderivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int i_tag = buffer.decodeCARD32asInt();
		int i_data_target = buffer.decodeCARD32asInt();
		int i_data_pname = buffer.decodeCARD32asInt();
		RawGL_GetShaderiv data = new RawGL_GetShaderiv(i_data_target, i_data_pname);
		RawGLsop_GetShaderiv request = new RawGLsop_GetShaderiv(clientCache.index, sequenceNumber, i_tag, data);
		return new GLsop_GetShaderivEnvelope(request);
	}
	
	/**
	 * Neither cache is read here; the values go to the encoder in exactly the order decode reads
	 * them back.
	 */
	public static void encode(RawGLsop_GetShaderiv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.target);
		buffer.encodeCARD32asInt(request.data.pname);
	}
	
	public GLsop_GetShaderivEnvelope(RawGLsop_GetShaderiv request)
	{
		super(request);
	}
	
	/**
	 * Always 8 + 4 + 4 = 16 bytes, since no field varies in length.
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
	 * Reserves getSize() - 4 = 12 bytes, exactly the three CARD32 values the static writeBody
	 * puts, then fills them from the wrapped request.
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
