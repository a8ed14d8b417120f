/*
 * Wraps an IRequestTranslator as a request factory so that requests recorded in an older format
 * can be read from a trace and passed on in the current format. Op codes, the sequence-number flag
 * and the synchronous flag come from the old factory, matching how the request appears in the
 * trace. readBody parses with the old factory, translates the RawRequest, and rebuilds the
 * envelope with the new factory.
 */
package com.meldavex.rx.replay.oldprotocol.translation;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class TranslateRequestFactory implements IRequestFactory {

    private final IRequestTranslator requestTranslator;

    public TranslateRequestFactory(IRequestTranslator requestTranslator) {
        this.requestTranslator = requestTranslator;
    }

    @Override
    public OpCode getMajorOpCode() {
        return requestTranslator.getOldFactory().getMajorOpCode();
    }

    @Override
    public Enum getMinorOpCode() {
        return requestTranslator.getOldFactory().getMinorOpCode();
    }

    @Override
    public boolean hasSequenceNumber() {
        return requestTranslator.getOldFactory().hasSequenceNumber();
    }

    @Override
    public boolean isSynchronous() {
        return requestTranslator.getOldFactory().isSynchronous();
    }

    @Override
    public XRequestEnvelope create(RawRequest rawRequest) {
        // Passed straight to the new factory with no old-to-new step, so the RawRequest must
        // already be in the new format.
        return requestTranslator.getNewFactory().create(rawRequest);
    }

    @Override
    public XRequestEnvelope readBody(int clientId,
                                     long sequenceNumber,
                                     byte detail,
                                     int lengthHint,
                                     XByteBuffer source) throws ErrorException {
        // The old factory may throw ErrorException while parsing; the exception propagates before
        // any translation runs.
        final XRequestEnvelope envelope =
        		requestTranslator.getOldFactory().readBody(clientId, sequenceNumber, detail, lengthHint, source);
        return requestTranslator.getNewFactory().create(requestTranslator.translate(envelope.getRequest()));
    }

    @NotNull
    @Override
    public XRequestEnvelope decode(long sequenceNumber,
                                   SequenceNumberQueueEntry cached,
                                   ForwarderClientState clientState,
                                   XDecodeBuffer source) {
        // Only readBody translates; decode always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public RawRequest translate(RawRequest input, ITranslator translator) {
        // Forwarded to the new factory with the caller's translator, again without applying
        // requestTranslator.
        return requestTranslator.getNewFactory().translate(input, translator);
    }

}
