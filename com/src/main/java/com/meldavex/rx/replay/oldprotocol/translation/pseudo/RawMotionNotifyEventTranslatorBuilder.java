package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoMotionNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoMotionNotifyEventEnvelope_1_0;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoMotionNotifyEventEnvelope_5_1_430;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.PointerMotionType;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent_1_0;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent_5_1_430;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class RawMotionNotifyEventTranslatorBuilder extends TranslateEventFactoryBuilder
{
	public RawMotionNotifyEventTranslatorBuilder()
	{

		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_1_1)]=new IEventTranslator()
		{
			@Override
			public IEventFactory getOldFactory()
			{
				return PseudoMotionNotifyEventEnvelope_1_0.factory;
			}

			@Override
			public IEventFactory getNewFactory()
			{
				return PseudoMotionNotifyEventEnvelope_5_1_430.factory;
			}

			@Override
			@NotNull
			public RawEvent translate(RawEvent in)
			{
				// Throws ClassCastException unless the event is a 1_0 motion-notify event.
				PseudoRawMotionNotifyEvent_1_0 inEvent = (PseudoRawMotionNotifyEvent_1_0) in;
				// Device ID, root and both root coordinates are copied unchanged; the 1_0 and
				// 5_1_430 layouts are built from these same four values.
				RawEvent res = new PseudoRawMotionNotifyEvent_5_1_430(
						inEvent.deviceID,
						inEvent.root,
						inEvent.rootX,
						inEvent.rootY
				);
				return res;
			}
		};
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_1_538)]=new IEventTranslator()
		{

			@Override
			public IEventFactory getOldFactory()
			{
				return PseudoMotionNotifyEventEnvelope_5_1_430.factory;
			}

			@Override
			public IEventFactory getNewFactory()
			{
				return PseudoMotionNotifyEventEnvelope.factory;
			}

			@Override
			@NotNull
			public RawEvent translate(RawEvent in)
			{
				// Accepts only the 5_1_430 type, the type produced by the V_1_1 slot above.
				PseudoRawMotionNotifyEvent_5_1_430 inEvent = (PseudoRawMotionNotifyEvent_5_1_430) in;
				// The four position fields are copied, and a motion set is added that is not read
				// from the input. It holds only PointerAbsolute, so every event converted here is
				// marked absolute.
				RawEvent res = new PseudoRawMotionNotifyEvent(
						inEvent.deviceID,
						inEvent.root,
						inEvent.rootX,
						inEvent.rootY,
						RawSETofPOINTER_MOTION.create(EnumSet.of(PointerMotionType.PointerAbsolute))
				);
				return res;
			}
		};
	}

}
