package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IRequestTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.MotionNotifyRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.MotionNotifyRequestEnvelope_5_1_430;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.PointerMotionType;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawMotionNotifyRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawMotionNotifyRequest_5_1_430;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class RawMotionNotifyRequestTranslatorBuilder extends TranslateRequestFactoryBuilder
{
	public RawMotionNotifyRequestTranslatorBuilder()
	{

		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_1_538)]=new IRequestTranslator()
		{

			@Override
			public IRequestFactory getOldFactory()
			{
				return MotionNotifyRequestEnvelope_5_1_430.factory;
			}

			@Override
			public IRequestFactory getNewFactory()
			{
				return MotionNotifyRequestEnvelope.factory;
			}

			@Override
			@NotNull
			public RawRequest translate(RawRequest in)
			{
				// Throws ClassCastException unless the request is the 5_1_430 type.
				RawMotionNotifyRequest_5_1_430 inRequest = (RawMotionNotifyRequest_5_1_430) in;
				// Device ID, root and both coordinates are copied. The motion set is built here
				// and holds only PointerAbsolute, so each translated request is marked absolute,
				// matching the event translator for the same version.
				RawRequest res = new RawMotionNotifyRequest(
						inRequest.deviceID,
						inRequest.root,
						inRequest.rootX,
						inRequest.rootY,
						RawSETofPOINTER_MOTION.create(EnumSet.of(PointerMotionType.PointerAbsolute))
				);
				return res;
			}
		};
	}

}
