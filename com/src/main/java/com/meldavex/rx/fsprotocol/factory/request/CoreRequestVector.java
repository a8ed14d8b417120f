package com.meldavex.rx.fsprotocol.factory.request;

import com.meldavex.rx.fsprotocol.envelope.request.CloseFontRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.GetResolutionRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.ListFontsRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.ListFontsWithXInfoRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.NoOpRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.OpenBitmapFontRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.QueryXBitmaps16RequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.QueryXExtents16RequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.QueryXInfoRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.SetResolutionRequestEnvelope;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

/**
 * The request factory vector vends request factories based on their opcodes. The factories translate raw objects to network-level objects and vice versa.
 */
public final class CoreRequestVector implements IRequestVector
{
	/** The singleton instance of the request vector. */
	public static final CoreRequestVector	instance = new CoreRequestVector();

	/**
	 * Chooses the factory by major opcode only; no case uses the minor byte. This covers more
	 * opcodes than CoreReplyVector because SetResolution, CloseFont and NoOp are listed here
	 * but not there.
	 */
	@Override
	public IRequestFactory getFactory(final FSOpCode major, byte minor)
	{
		switch (major)
		{
			case GetResolution:
				return GetResolutionRequestEnvelope.factory;
	
			case ListFonts:
				return ListFontsRequestEnvelope.factory;
			
			case ListFontsWithXInfo:
				return ListFontsWithXInfoRequestEnvelope.factory;
			
			case OpenBitmapFont:
				return OpenBitmapFontRequestEnvelope.factory;
	
			case QueryXInfo:
				return QueryXInfoRequestEnvelope.factory;
	
			case SetResolution:
				return SetResolutionRequestEnvelope.factory;
	
			case CloseFont:
				return CloseFontRequestEnvelope.factory;
	
			case NoOp:
				return NoOpRequestEnvelope.factory;
	
			
			case QueryXExtents16:
				return QueryXExtents16RequestEnvelope.factory;
				
			case QueryXBitmaps16:
				return QueryXBitmaps16RequestEnvelope.factory;

		}

		// Unlisted opcodes return null. FSRequestVector.createEnvelope turns that into an
		// IllegalStateException.
		return null;
	}
}
