/*
 * Builds the steps that bring a configure-window request of the reflection window manager up to
 * the current layout. Two steps are registered. One turns a 1.1 request into the 5.0.203 form for
 * translation to 2.0.0, and one turns 5.0.203 into the current form for translation to 5.0.204.
 * The first step's new factory is the same as the second step's old factory, so a request the
 * first step produces has the input type the second step expects.
 */
package com.meldavex.rx.replay.oldprotocol.translation.rwm;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IRequestTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMConfigureWindowRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMConfigureWindowRequestEnvelope_1_1;
import com.meldavex.rx.xprotocol.envelope.request.rwm.RWMConfigureWindowRequestEnvelope_5_0_203;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureWindowRequest;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureWindowRequest_1_1;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureWindowRequest_5_0_203;

import org.jetbrains.annotations.NotNull;

public class ConfigureWindowRequestTranslatorBuilder extends TranslateRequestFactoryBuilder {
    /**
     * Each step sits in its own versionMap slot, so the order of the two assignments below does
     * not matter.
     */
    public ConfigureWindowRequestTranslatorBuilder() {
        // register translators
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_2_0_0)] = new IRequestTranslator() {
            @Override
            public IRequestFactory getOldFactory() {
                return RWMConfigureWindowRequestEnvelope_1_1.factory;
            }
            @Override
            public IRequestFactory getNewFactory() {
                return RWMConfigureWindowRequestEnvelope_5_0_203.factory;
            }
            @NotNull
            @Override
            public RawRequest translate(RawRequest in) {
                RawRWMConfigureWindowRequest_1_1 inRequest = (RawRWMConfigureWindowRequest_1_1)in;
                // A missing sibling is replaced by window 0, so the rebuilt request never holds
                // null there.
                RawWINDOW sibling = (inRequest.sibling == null) ? new RawWINDOW(0) : inRequest.sibling;
                // The 1.1 request's serverIndex fills the source server slot. The literals 0 and 1
                // fill the two slots between the server index and the window, which the old
                // request has no values for.
                return new RawRWMConfigureWindowRequest_5_0_203(inRequest.clientIndex, inRequest.sequenceNumber, inRequest.serverIndex, 0, 1,
                        inRequest.window, sibling, inRequest.x, inRequest.y, inRequest.width, inRequest.height);
            }
        };
        // This step takes the 5.0.203 request produced by the step above and turns it into the
        // current request type.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_0_204)] = new IRequestTranslator() {
            @Override
            public IRequestFactory getOldFactory() {
                return RWMConfigureWindowRequestEnvelope_5_0_203.factory;
            }
            @Override
            public IRequestFactory getNewFactory() {
                return RWMConfigureWindowRequestEnvelope.factory;
            }
            @NotNull
            @Override
            public RawRequest translate(RawRequest in) {
                RawRWMConfigureWindowRequest_5_0_203 inRequest = (RawRWMConfigureWindowRequest_5_0_203)in;
                // As in the earlier step, a null above-sibling becomes window 0.
                RawWINDOW aboveSibling = (inRequest.aboveSibling == null) ? new RawWINDOW(0) : inRequest.aboveSibling;
                // The narrowing casts keep only the low 16 bits of x and y, so a value such as
                // 70000 arrives as 4464. The four trailing arguments, which the 5.0.203 request
                // lacks, are zero.
                return new RawRWMConfigureWindowRequest(inRequest.clientIndex, inRequest.sequenceNumber, inRequest.sourceServerIndex, inRequest.screen,
                        inRequest.changeNum, inRequest.window, aboveSibling, (short)inRequest.x, (short)inRequest.y, inRequest.width, inRequest.height, 0, 0, 0, 0);
            }
        };
    }
}
