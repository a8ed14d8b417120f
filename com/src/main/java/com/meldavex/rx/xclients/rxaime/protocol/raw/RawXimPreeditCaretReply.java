/*
 * Parses the caret reply, which carries back the input-method ID, the input-context ID and a
 * position, into an immutable object whose public fields callers read directly. It is only decoded
 * here, with no write, and debug prints the three values as decimals.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Implementation of the XIM_PREEDIT_CARET_REPLY protocol.
 */
public class RawXimPreeditCaretReply implements IRawXimProtocol {

    public final int inputMethodID;
    public final int inputContextID;
    public final int position;

    public RawXimPreeditCaretReply(final int inputMethodID, final int inputContextID, final int position) {
        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
        this.position = position;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_PREEDIT_CARET_REPLY;
    }

    public void debug(final ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        builder.decimal("input-context-ID", inputContextID);
        builder.decimal("position", position);
    }

    /**
     * Reads from just past the header: two CARD16 IDs, then a 32-bit unsigned position held in an
     * int.
     */
    public static RawXimPreeditCaretReply read(XByteBuffer buffer) {
        final int inputMethodID = buffer.getCARD16();
        final int inputContextID = buffer.getCARD16();
        final int position = buffer.getCARD32asInt();

        return new RawXimPreeditCaretReply(inputMethodID, inputContextID, position);
    }
}
