package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoCreateAtomEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoCreateAtomEventEnvelope_3_0_3;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCreateAtomEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCreateAtomEvent_3_0_3;

import org.jetbrains.annotations.NotNull;

public class CreateAtomEventTranslatorBuilder extends TranslateEventFactoryBuilder
{
	public  CreateAtomEventTranslatorBuilder()
	{
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_3_0_4)]= new IEventTranslator()
		{

			@Override
			public IEventFactory getOldFactory()
			{
				return PseudoCreateAtomEventEnvelope_3_0_3.factory;
			}

			@Override
			public IEventFactory getNewFactory()
			{
				return PseudoCreateAtomEventEnvelope.factory;
			}

			@Override
			@NotNull
			public RawEvent translate(RawEvent in)
			{

				// A non-3_0_3 event here fails the cast with ClassCastException.
				PseudoRawCreateAtomEvent_3_0_3 inEvent = (PseudoRawCreateAtomEvent_3_0_3) in;
				// Only length and atomName are passed on. Any other field the 3_0_3 record holds
				// does not reach the new event.
				RawEvent res = new PseudoRawCreateAtomEvent(inEvent.length,
						inEvent.atomName);
				return res;
			}

		};
	}

}
