/*
 * Carries the set-clipboard-data pseudo request forward across trace formats, in the same way as
 * the matching event builder. One translator is stored at the 2.1.247 slot and converts 2.1.246
 * requests to the 4.1.61 form. A second is stored at the 5.1.188 slot and converts 4.1.61 requests
 * to the current form. Each step names the request factories for its old and new envelopes. The
 * 4.1.61 factory appears on both sides, which lets a 2.1.246 request pass through both steps in
 * turn.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IRequestTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetXClipboardDataRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetXClipboardDataRequestEnvelope_2_1_246;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SetXClipboardDataRequestEnvelope_4_1_61;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest_2_1_246;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest_4_1_61;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class SetXClipboardDataRequestTranslatorBuilder
    extends TranslateRequestFactoryBuilder
{

    public SetXClipboardDataRequestTranslatorBuilder()
    {

        // Keyed by the 2.1.247 target; the request carries only its clipboard string, which is
        // copied as is.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_2_1_247)] =
            new IRequestTranslator()
            {

                @Override
                public IRequestFactory getOldFactory()
                {
                    return SetXClipboardDataRequestEnvelope_2_1_246.factory;
                }

                @Override
                public IRequestFactory getNewFactory()
                {
                    return SetXClipboardDataRequestEnvelope_4_1_61.factory;
                }

                @Override
                @NotNull
                public RawRequest translate(RawRequest in)
                {
                    // Requires a request decoded by the 2.1.246 factory; any other RawRequest
                    // subtype throws ClassCastException.
                    RawSetXClipboardDataRequest_2_1_246 inRequest =
                        (RawSetXClipboardDataRequest_2_1_246) in;

                    return new RawSetXClipboardDataRequest_4_1_61(inRequest.clipboardString);
                }
            };

        // Keyed by 5.1.188; its old factory is the previous step's new factory.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_1_188)] =
            new IRequestTranslator()
            {

                @Override
                public IRequestFactory getOldFactory()
                {
                    return SetXClipboardDataRequestEnvelope_4_1_61.factory;
                }

                @Override
                public IRequestFactory getNewFactory()
                {
                    return SetXClipboardDataRequestEnvelope.factory;
                }

                @Override
                @NotNull
                public RawRequest translate(RawRequest in)
                {
                    RawSetXClipboardDataRequest_4_1_61 inRequest =
                        (RawSetXClipboardDataRequest_4_1_61) in;

                    // The length comes from clipboardString.length(), which counts chars, so "abc"
                    // gives 3; a null string throws NullPointerException. The two 1 values are
                    // constant. Each call draws a fresh random UUID, so two translations of one
                    // request never share an id.
                    return new RawSetXClipboardDataRequest(inRequest.clipboardString,
                        inRequest.clipboardString.length(), 1, 1, UUID.randomUUID());
                }
            };

    }
}
