package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IRequestTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.InvalidRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.InvalidRequestEnvelope_3_0_168;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.InvalidRequestEnvelope_3_0_3;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawInvalidRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawInvalidRequest_3_0_168;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawInvalidRequest_3_0_3;

import org.jetbrains.annotations.NotNull;

public class InvalidRequestTranslatorBuilder extends TranslateRequestFactoryBuilder
{
	public  InvalidRequestTranslatorBuilder()
	{
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_3_0_4)]= new IRequestTranslator()
		{

			@Override
			public IRequestFactory getOldFactory()
			{
				return InvalidRequestEnvelope_3_0_3.factory;
			}

			@Override
			public IRequestFactory getNewFactory()
			{
				return InvalidRequestEnvelope_3_0_168.factory;
			}

			@Override
			@NotNull
			public RawRequest translate(RawRequest in)
			{

				// Throws ClassCastException unless the request is the 3_0_3 type;
				// BadLengthRequestTranslatorBuilder's output is of that type.
				RawInvalidRequest_3_0_3 inRequest = (RawInvalidRequest_3_0_3) in;
				// All nine fields are copied one for one in the same order, so only the raw type
				// changes in this step.
				RawRequest res = new RawInvalidRequest_3_0_168(
						inRequest.clientIndex,
						inRequest.sequenceNumber,
						inRequest.requestLength,
						inRequest.requestOpCodeNum,
						inRequest.requestDetail,
						inRequest.errorCodeNum,
						inRequest.errorValue,
						inRequest.messageLength,
						inRequest.message
				);
				return res;
			}
		};
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_3_0_169)]= new IRequestTranslator()
		{

			@Override
			public IRequestFactory getOldFactory()
			{
				return InvalidRequestEnvelope_3_0_168.factory;
			}

			@Override
			public IRequestFactory getNewFactory()
			{
				return InvalidRequestEnvelope.factory;
			}

			@Override
			public RawRequest translate(RawRequest in)
			{

				// Only a 3_0_168 request, such as the output of the V_3_0_4 step, passes this
				// cast.
				RawInvalidRequest_3_0_168 inRequest = (RawInvalidRequest_3_0_168) in;
				// The current layout takes ten arguments. The -1 goes between errorCodeNum and
				// errorValue, so errorValue moves from seventh to eighth position and every later
				// field also moves up by one.
				RawRequest res = new RawInvalidRequest(
						inRequest.clientIndex,
						inRequest.sequenceNumber,
						inRequest.requestLength,
						inRequest.requestOpCodeNum,
						inRequest.requestDetail,
						inRequest.errorCodeNum,
						-1, //extra unknown in 169
						inRequest.errorValue,
						inRequest.messageLength,
						inRequest.message
				);
				return res;
			}
		};

	}
}
