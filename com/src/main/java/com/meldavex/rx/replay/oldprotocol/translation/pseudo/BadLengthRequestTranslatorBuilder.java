package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IRequestTranslator;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.BadLengthRequestEnvelope_2_1_209;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.InvalidRequestEnvelope_3_0_3;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawBadLengthRequest_2_1_209;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawInvalidRequest_3_0_3;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class BadLengthRequestTranslatorBuilder extends InvalidRequestTranslatorBuilder
{
	public  BadLengthRequestTranslatorBuilder()
	{
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_2_1_210)]= new IRequestTranslator()
		{

			@Override
			public IRequestFactory getOldFactory()
			{
				return BadLengthRequestEnvelope_2_1_209.factory;
			}

			@Override
			public IRequestFactory getNewFactory()
			{
				return InvalidRequestEnvelope_3_0_3.factory;
			}

			@Override
			@NotNull
			public RawRequest translate(RawRequest in)
			{

				RawBadLengthRequest_2_1_209 inRequest = (RawBadLengthRequest_2_1_209) in;
				// Fields map in order onto the generic invalid-request layout. badDetail is cast
				// to byte, so if it is wider only its low 8 bits remain. The error code is
				// ErrorCode.BadLength's ordinal, so reordering that enum changes the stored
				// number. The error value is fixed at 0.
				RawRequest res = new RawInvalidRequest_3_0_3(
						inRequest.clientIndex,
						inRequest.sequenceNumber,
						inRequest.badLength,
						inRequest.badOpCode,
						(byte) inRequest.badDetail,
						ErrorCode.BadLength.ordinal(),
						0,
						inRequest.messageLength,
						inRequest.message
				);
				return res;
			}
		};
	}
}
