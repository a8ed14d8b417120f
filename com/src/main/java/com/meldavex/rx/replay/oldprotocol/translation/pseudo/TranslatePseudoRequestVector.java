/*
 * Builds the request translation table for the pseudo-requests extension for one pair of trace
 * versions. Slots are indexed by PseudoRequestsOpCode ordinal. A slot is filled by creating the
 * matching per-request builder and calling build with the same from and to versions.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateRequestVector;
import com.meldavex.rx.xprotocol.factory.request.IRequestVector;
import com.meldavex.rx.xprotocol.factory.request.PseudoRequestsRequestVector;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class TranslatePseudoRequestVector
    extends TranslateRequestVector
{

    public TranslatePseudoRequestVector(TraceProtocolVersion from, TraceProtocolVersion to)
    {

        // Sizes the vector to the number of opcodes, so every ordinal used below is a valid index.
        super(PseudoRequestsOpCode.values().length);

        // Only six opcode slots are assigned in this constructor, and each gets a freshly created
        // builder.
        vector[PseudoRequestsOpCode.PSEUDOBadLength.ordinal()] =
            (new BadLengthRequestTranslatorBuilder()).build(from, to);

        vector[PseudoRequestsOpCode.PSEUDOSetXClipboardData.ordinal()] =
            (new SetXClipboardDataRequestTranslatorBuilder()).build(from, to);

        vector[PseudoRequestsOpCode.PSEUDOInvalidRequest.ordinal()] =
            (new InvalidRequestTranslatorBuilder()).build(from, to);

        vector[PseudoRequestsOpCode.PSEUDOFlushClientOutput.ordinal()] =
            (new FlushClientOutputRequestTranslatorBuilder()).build(from, to);

        vector[PseudoRequestsOpCode.PSEUDOCreateAtom.ordinal()] =
            (new CreateAtomRequestTranslatorBuilder()).build(from, to);

        vector[PseudoRequestsOpCode.PSEUDORawMotionNotify.ordinal()] =
            (new RawMotionNotifyRequestTranslatorBuilder()).build(from, to);
    }

    /**
     * Returns the shared PseudoRequestsRequestVector.instance as this extension's default request
     * vector.
     */
    @Override
    protected IRequestVector getDefaultExtensionRequestVector()
    {
        return PseudoRequestsRequestVector.instance;
    }
}
