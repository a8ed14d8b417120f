/*
 * Decodes the reply to a preedit start into public final fields: the two IDs and a 32-bit return
 * value. There is no write, so instances are only parsed, and debug prints all three values as
 * decimals.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Implementation of the XIM_PREEDIT_START_REPLY protocol.
 */
public class RawXimPreeditStartReply implements IRawXimProtocol {

    public final int inputMethodID;
    public final int inputContextID;
    public final int retval;

    public RawXimPreeditStartReply(final int inputMethodID, final int inputContextID, final int retval) {
        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
        this.retval = retval;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_PREEDIT_START_REPLY;
    }

    public void debug(final ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        builder.decimal("input-context-ID", inputContextID);
        builder.decimal("return value", retval);
    }

    /**
     * The buffer must sit just past the header; the return value is an unsigned 32-bit field read
     * into an int.
     */
    public static RawXimPreeditStartReply read(XByteBuffer buffer) {
        final int inputMethodID = buffer.getCARD16();
        final int inputContextID = buffer.getCARD16();
        final int retval = buffer.getCARD32asInt();

        return new RawXimPreeditStartReply(inputMethodID, inputContextID, retval);
    }
}
