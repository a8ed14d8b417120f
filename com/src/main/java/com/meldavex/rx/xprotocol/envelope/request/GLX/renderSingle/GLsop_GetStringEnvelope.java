/*
 * Carries a GLX GetString single request, a context tag plus one GL constant naming the string,
 * between raw bytes (readBody, writeBody), compressed form (decode, encode) and a request rebuilt
 * for playback by the factory's translate. The static factory registers the request under the GLX
 * major opcode and the X_GLsop_GetString minor opcode and passes readBody and decode straight to
 * the static methods below. On every path the tag comes first and the constant second; the
 * constant travels as its bare int value and is wrapped in a RawGLConstant again on the way in.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetString;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the GLX single-op request RawGLsop_GetString.
 */
public final class GLsop_GetStringEnvelope
extends XRequestEnvelope<RawGLsop_GetString>
{
	/**
	 * Returns true, as the factory's isSynchronous does too.
	 */
	@Override
	public boolean isSynchronous()
	{
		return true;
	}
	
	/**
	 * HEADER_LENGTH of 8 is the 4-byte tag plus 4 bytes left out of writeBody's reservation;
	 * NAME_LENGTH is the single CARD32 carrying name.value.
	 */
	private static final int HEADER_LENGTH = 8;
	private static final int NAME_LENGTH = 4;
	
	/**
	 * Holds no state, so a single shared instance is enough for all clients.
	 */
	public static final IRequestFactory<RawGLsop_GetString> factory = new IRequestFactory<RawGLsop_GetString>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}
		
		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetString;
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
		public GLsop_GetStringEnvelope create(RawGLsop_GetString request)
		{
			return new GLsop_GetStringEnvelope(request);
		}
		
		// detail and dataLength are not consulted; the body is always two CARD32 values.
		@Override
		public GLsop_GetStringEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException
		{
			return GLsop_GetStringEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public GLsop_GetStringEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetStringEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Reuses tag and name from the given request; only the client index and sequence number
		// are replaced by the translator's values.
		@Override
		public RawGLsop_GetString translate(RawGLsop_GetString request, ITranslator translator)
		{
			return new RawGLsop_GetString(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.name);
		}
	};
	
	public static GLsop_GetStringEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGLConstant name)
	{
		RawGLsop_GetString request = new RawGLsop_GetString(clientIndex, sequenceNumber, tag, name);
		return new GLsop_GetStringEnvelope(request);
	}
	
	/**
	 * Reads the tag, then the raw constant, and wraps the constant in a RawGLConstant before
	 * building the request.
	 */
	public static GLsop_GetStringEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
		throws ErrorException
	{
		int i_tag = buffer.getCARD32asInt();
		int i_name_value = buffer.getCARD32asInt();
		RawGLConstant name = new RawGLConstant(i_name_value);
		RawGLsop_GetString request = new RawGLsop_GetString(clientIndex, sequenceNumber, i_tag, name);
		return new GLsop_GetStringEnvelope(request);
	}
	
	/**
	 * Writes name.value, not the wrapper, so readBody can rebuild the same constant; order is tag
	 * then name.
	 */
	public static void writeBody(RawGLsop_GetString request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.name.value);
	}
	
	/**
	 * Reads the same two values as encode writes, in the same order; the client index is taken
	 * from clientCache.index and requestCache is unused.
	 */
	public static GLsop_GetStringEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int i_tag = buffer.decodeCARD32asInt();
		int i_name_value = buffer.decodeCARD32asInt();
		RawGLConstant name = new RawGLConstant(i_name_value);
		RawGLsop_GetString request = new RawGLsop_GetString(clientCache.index, sequenceNumber, i_tag, name);
		return new GLsop_GetStringEnvelope(request);
	}
	
	/**
	 * Neither cache is read; only the tag and the unwrapped constant are encoded.
	 */
	public static void encode(RawGLsop_GetString request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.name.value);
	}
	
	public GLsop_GetStringEnvelope(RawGLsop_GetString request)
	{
		super(request);
	}
	
	/**
	 * Always 8 + 4 = 12 bytes.
	 */
	@Override
	public int getSize()
	{
		int length = HEADER_LENGTH;
		length += NAME_LENGTH;
		return length;
	}
	
	/**
	 * Asks for getSize() - 4 = 8 bytes, which is exactly the tag and the name value written next.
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
