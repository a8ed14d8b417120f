package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoFlushClientOutputEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoFlushClientOutputEventEnvelope_1_1;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoFlushClientOutputEventEnvelope_3_0_130;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent_1_1;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent_3_0_130;

import org.jetbrains.annotations.NotNull;

public class FlushClientOutputEventTranslatorBuilder extends TranslateEventFactoryBuilder
{
	public  FlushClientOutputEventTranslatorBuilder()
	{
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_1_2)]= new IEventTranslator()
		{

			@Override
			public IEventFactory getOldFactory()
			{
				return PseudoFlushClientOutputEventEnvelope_1_1.factory;
			}

			@Override
			public IEventFactory getNewFactory()
			{
				return PseudoFlushClientOutputEventEnvelope_3_0_130.factory;
			}

			@Override
			@NotNull
			public RawEvent translate(RawEvent in)
			{

				PseudoRawFlushClientOutputEvent_1_1 inEvent = (PseudoRawFlushClientOutputEvent_1_1) in;
				// Client index, sequence and throttle are copied from the 1_1 event. The fourth
				// argument is not in the input and is set to 1.
				RawEvent res = new PseudoRawFlushClientOutputEvent_3_0_130(
						inEvent.clientIndex,
						inEvent.sequence,
						inEvent.throttle,
						1);
				return res;
			}
		};
		// Second step of the chain. It accepts the 3_0_130 output of the V_1_2 translator as its
		// input.
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_3_0_131)]= new IEventTranslator()
		{

			@Override
			public IEventFactory getOldFactory()
			{
				return PseudoFlushClientOutputEventEnvelope_3_0_130.factory;
			}

			@Override
			public IEventFactory getNewFactory()
			{
				return PseudoFlushClientOutputEventEnvelope.factory;
			}

			@Override
			public RawEvent translate(RawEvent in)
			{

				// Throws ClassCastException unless the event is a 3_0_130 flush event.
				PseudoRawFlushClientOutputEvent_3_0_130 inEvent = (PseudoRawFlushClientOutputEvent_3_0_130) in;
				// Throttle is not passed on: client index and sequence are copied, and the last
				// argument is again 1. Example: a 1_1 event carrying a throttle value keeps it
				// after the V_1_2 step but loses it here.
				RawEvent res = new PseudoRawFlushClientOutputEvent(
						inEvent.clientIndex,
						inEvent.sequence,
						1);
				return res;
			}
		};

	}

}
