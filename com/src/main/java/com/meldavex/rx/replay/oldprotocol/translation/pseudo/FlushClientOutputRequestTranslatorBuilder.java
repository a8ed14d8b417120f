/*
 * Registers one request translator in the inherited versionMap, in the slot for reaching
 * V_3_0_131. The old factory matches requests in the 3.0.130 layout. translate rebuilds each one
 * as a current request, which the new factory matches.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IRequestTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.FlushClientOutputRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.FlushClientOutputRequestEnvelope_3_0_130;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawFlushClientOutputRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawFlushClientOutputRequest_3_0_130;

import org.jetbrains.annotations.NotNull;

/**
 * Translates the flush-client-output pseudo request from the 3.0.130 layout to the current one, in
 * the slot keyed by forTranslationTo(V_3_0_131).
 */
public class FlushClientOutputRequestTranslatorBuilder extends TranslateRequestFactoryBuilder
{
	/**
	 * Runs once per builder, and no slot other than the one for V_3_0_131 is written here.
	 */
	public  FlushClientOutputRequestTranslatorBuilder()
	{
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_3_0_131)]= new IRequestTranslator()
		{

			// Factory for the layout that translate receives, so it must agree with the cast
			// inside translate.
			@Override
			public IRequestFactory getOldFactory()
			{
				return FlushClientOutputRequestEnvelope_3_0_130.factory;
			}

			// Factory for the layout that translate returns, which is the type built there.
			@Override
			public IRequestFactory getNewFactory()
			{
				return FlushClientOutputRequestEnvelope.factory;
			}

			// Returns a newly built request and leaves the input unchanged.
			@Override
			@NotNull
			public RawRequest translate(RawRequest in)
			{

				// Any other request type throws ClassCastException.
				RawFlushClientOutputRequest_3_0_130 inRequest = (RawFlushClientOutputRequest_3_0_130) in;
				// Only the client index and sequence number are carried over.
				return new RawFlushClientOutputRequest(inRequest.clientIndex, inRequest.sequenceNumber);
			}

		};
	}
}
