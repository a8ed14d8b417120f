package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoCloseClientEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoCloseClientEventEnvelope_1_0;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent_1_0;

import org.jetbrains.annotations.NotNull;

public class CloseClientEventTranslatorBuilder extends TranslateEventFactoryBuilder
{
	public CloseClientEventTranslatorBuilder()
	{
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_1_1)]= new IEventTranslator()
		{

			@Override
			public IEventFactory getOldFactory()
			{
				return PseudoCloseClientEventEnvelope_1_0.factory;
			}

			@Override
			public IEventFactory getNewFactory()
			{
				return PseudoCloseClientEventEnvelope.factory;
			}

			@Override
			@NotNull
			public RawEvent translate(RawEvent in)
			{

				// The cast throws ClassCastException if anything but a 1_0 close-client event is
				// passed.
				PseudoRawCloseClientEvent_1_0 inEvent = (PseudoRawCloseClientEvent_1_0) in;
				// Client index and destroyed are copied from the input. The middle argument is not
				// read from the 1_0 event and is filled with 0L.
				RawEvent res = new PseudoRawCloseClientEvent(inEvent.clientIndex,
						0L,
						inEvent.destroyed);
				return res;
			}
		};
	}

}
