/*
 * Registers the one step that converts a dismiss-transients request of the reflection window
 * manager from the 5.1.536 layout to the current layout, used when translating to protocol
 * 5.1.537. The step names the factory for each layout and rebuilds the request by copying its
 * fields and adding the one value the newer form needs.
 */
package com.meldavex.rx.replay.oldprotocol.translation.rwm;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IRequestTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMDismissTransientsRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMDismissTransientsRequestEnvelope_5_1_536;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDismissTransientsRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDismissTransientsRequest_5_1_536;

import org.jetbrains.annotations.NotNull;

public class DismissTransientsRequestTranslatorBuilder extends TranslateRequestFactoryBuilder {
    /**
     * The step is kept in the versionMap slot for translating to 5.1.537, and no other slot is set
     * here.
     */
    public DismissTransientsRequestTranslatorBuilder() {
        // register translators
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_1_537)] = new IRequestTranslator() {
            @Override
            public IRequestFactory getOldFactory() {
                return RWMDismissTransientsRequestEnvelope_5_1_536.factory;
            }
            @Override
            public IRequestFactory getNewFactory() {
                return RWMDismissTransientsRequestEnvelope.factory;
            }
            @NotNull
            @Override
            public RawRequest translate(RawRequest in) {
                // The cast fails with ClassCastException for any request that was not decoded by
                // the 5.1.536 factory.
                RawRWMDismissTransientsRequest_5_1_536 inRequest = (RawRWMDismissTransientsRequest_5_1_536)in;
                // Client index, sequence number, source server index and window are copied over,
                // and the extra trailing window the current request takes is always window 0.
                return new RawRWMDismissTransientsRequest(inRequest.clientIndex, inRequest.sequenceNumber, inRequest.sourceServerIndex, inRequest.window, new RawWINDOW(0));
            }
        };
    }
}
