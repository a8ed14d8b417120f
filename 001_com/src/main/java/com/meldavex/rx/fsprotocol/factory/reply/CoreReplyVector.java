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
			case GET_RESOLUTION:
				return GetResolutionReplyEnvelope.factory;
			
			case LIST_FONTS:
				return ListFontsReplyEnvelope.factory;
			
			case LIST_XFONTS_WITH_INFO:
				return ListFontsWithXInfoReplyEnvelope.factory;
			
			case OPEN_BITMAP_FONT:
				return OpenBitmapFontReplyEnvelope.factory;
			
			case QUERY_XINFO:
				return QueryXInfoReplyEnvelope.factory;
			
			
			case QUERY_XEXTENTS16:
				return QueryXExtents16ReplyEnvelope.factory;
				
			case QUERY_XBITMAPS16:
				return QueryXBitmaps16ReplyEnvelope.factory;
		}
		// Requests without a case, such as SET_RESOLUTION, CLOSE_FONT and NO_OP, get null.
		// FSResponseReader treats that as a fatal protocol error if such a reply arrives.
		return null;
	}
}
