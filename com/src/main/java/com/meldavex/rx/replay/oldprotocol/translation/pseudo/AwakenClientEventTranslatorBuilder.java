/*
 * Registers a single translator for the pseudo awaken-client event in the inherited versionMap, in
 * the slot that TraceProtocolVersion.forTranslationTo returns for V_1_1. That translator reports
 * the 1_0 envelope factory as the old side and the current envelope factory as the new side. Its
 * translate method rebuilds a 1_0 raw event in the current raw layout.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoAwakenClientEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoAwakenClientEventEnvelope_1_0;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawAwakenClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawAwakenClientEvent_1_0;

import org.jetbrains.annotations.NotNull;

public class AwakenClientEventTranslatorBuilder extends TranslateEventFactoryBuilder
{
	public  AwakenClientEventTranslatorBuilder()
	{
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_1_1)]= new IEventTranslator()
		{

			@Override
			public IEventFactory getOldFactory()
			{
				return PseudoAwakenClientEventEnvelope_1_0.factory;
			}

			@Override
			public IEventFactory getNewFactory()
			{
				return PseudoAwakenClientEventEnvelope.factory;
			}

			@Override
			@NotNull
			public RawEvent translate(RawEvent in)
			{

				// The cast throws ClassCastException for any other event type, so only 1_0
				// awaken-client events may reach this method.
				PseudoRawAwakenClientEvent_1_0 inEvent = (PseudoRawAwakenClientEvent_1_0) in;
				// Only the client index comes from the old event; the second argument, which is
				// not read from the input, is fixed at 0L.
				RawEvent res = new PseudoRawAwakenClientEvent(inEvent.clientIndex,
						0L);
				return res;
			}
		};
	}
}
