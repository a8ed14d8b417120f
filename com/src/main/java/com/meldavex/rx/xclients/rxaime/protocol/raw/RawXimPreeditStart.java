/*
 * Represents the request to begin preedit for one input context and carries only the input-method
 * and input-context IDs. read decodes them from just past the header, and write emits header and
 * body.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Implementation of the XIM_PREEDIT_START protocol.
 */
public class RawXimPreeditStart implements IXimReply {

    private final int inputMethodID;
    private final int inputContextID;

    public RawXimPreeditStart(final int inputMethodID, final int inputContextID) {
        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_PREEDIT_START;
    }

    @Override
    public void debug(final ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        builder.decimal("input-context-ID", inputContextID);
    }

    public static RawXimPreeditStart read(final XByteBuffer buffer) {
        final int inputMethodID = buffer.getCARD16();
        final int inputContextID = buffer.getCARD16();

        return new RawXimPreeditStart(inputMethodID, inputContextID);
    }

    @Override
    public void write(XByteBuffer buffer) {
        // The opcode is taken from the XimOpCode ordinal, with zero in the second header byte.
        buffer.putCARD8((short) XimOpCode.XIM_PREEDIT_START.ordinal());
        buffer.putCARD8((short) 0);
        // Two CARD16 IDs make a 4-byte body, which is one 4-byte unit.
        buffer.putCARD16(1);
        buffer.putCARD16(inputMethodID);
        buffer.putCARD16(inputContextID);
    }

}
