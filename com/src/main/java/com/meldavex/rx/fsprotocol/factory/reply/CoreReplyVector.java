package com.meldavex.rx.fsprotocol.factory.reply;

import com.meldavex.rx.fsprotocol.envelope.reply.GetResolutionReplyEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.ListFontsReplyEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.ListFontsWithXInfoReplyEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.OpenBitmapFontReplyEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.QueryXBitmaps16ReplyEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.QueryXExtents16ReplyEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.QueryXInfoReplyEnvelope;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

/**
 * The reply factory vector vends reply factories based on the request that generated them. The factories translate raw objects to network-level objects and vice versa.
 */
public final class CoreReplyVector implements IReplyVector
{
	/** The singleton instance of the reply vector. */
	public static final CoreReplyVector	instance = new CoreReplyVector();

	/**
	 * The reply header carries no opcode, so a reply is matched by the major code of the request
	 * that caused it. The minor code is accepted but never consulted here.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public IReplyFactory getFactory(final FSOpCode majorOpCode, final Enum minorOpCode)
	{
		switch (majorOpCode)
		{
			case GetResolution:
				return GetResolutionReplyEnvelope.factory;
			
			case ListFonts:
				return ListFontsReplyEnvelope.factory;
			
			case ListFontsWithXInfo:
				return ListFontsWithXInfoReplyEnvelope.factory;
			
			case OpenBitmapFont:
				return OpenBitmapFontReplyEnvelope.factory;
			
			case QueryXInfo:
				return QueryXInfoReplyEnvelope.factory;
			
			
			case QueryXExtents16:
				return QueryXExtents16ReplyEnvelope.factory;
				
			case QueryXBitmaps16:
				return QueryXBitmaps16ReplyEnvelope.factory;
		}
		// Requests without a case, such as SetResolution, CloseFont and NoOp, get null.
		// FSResponseReader treats that as a fatal protocol error if such a reply arrives.
		return null;
	}
}
