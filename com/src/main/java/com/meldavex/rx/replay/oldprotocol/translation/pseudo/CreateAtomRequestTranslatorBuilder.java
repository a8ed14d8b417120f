package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IRequestTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CreateAtomRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CreateAtomRequestEnvelope_4_0_188;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateAtomRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateAtomRequest_4_0_188;

import org.jetbrains.annotations.NotNull;

public class CreateAtomRequestTranslatorBuilder extends TranslateRequestFactoryBuilder
{
	public  CreateAtomRequestTranslatorBuilder()
	{
		versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_4_0_189)]= new IRequestTranslator()
		{

			@Override
			public IRequestFactory getOldFactory()
			{
				return CreateAtomRequestEnvelope_4_0_188.factory;
			}

			@Override
			public IRequestFactory getNewFactory()
			{
				return CreateAtomRequestEnvelope.factory;
			}

			@Override
			@NotNull
			public RawRequest translate(RawRequest in)
			{

				// Throws ClassCastException unless the request is the 4_0_188 type.
				RawCreateAtomRequest_4_0_188 inRequest = (RawCreateAtomRequest_4_0_188) in;
				// The leading atom argument is not taken from the old request but set to
				// RawATOM(0). Name length and name are copied unchanged.
				RawRequest res = new RawCreateAtomRequest(new
						RawATOM(0),
						inRequest.nameLength,
						inRequest.name);
				return res;
			}
		};
	}
}
