/*
 * Carries the reply to an input-context reset: the two IDs and the committed preedit string as raw
 * bytes. read decodes it from just past the header, write emits header and body, and debug shows
 * the bytes as an array.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimResetICReply implements IXimReply {


    private final int inputMethodID;
    private final int inputContextID;
    private final byte[] bytes;

    public RawXimResetICReply(final int inputMethodID, final int inputContextID, final byte[] bytes) {
        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
        this.bytes = bytes;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_RESET_IC_REPLY;
    }

    public void debug(final ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        builder.decimal("input-context-ID", inputContextID);
        builder.array("preedit string", bytes);
    }

    public static RawXimResetICReply read(final  XByteBuffer buffer) {
        final int inputMethodID = buffer.getCARD16();
        final int inputContextID = buffer.getCARD16();
        // CARD16 byte count of the string; this 2-byte count and the string are padded together to
        // a multiple of 4.
        int length = buffer.getCARD16();
        byte[] ba = new byte[length];
        buffer.get(ba);
        buffer.skipPad( 2 + length, 4);
        return new RawXimResetICReply(inputMethodID, inputContextID, ba);
    }

    public void write(XByteBuffer buffer) {
        buffer.putCARD8((short) XimOpCode.XIM_RESET_IC_REPLY.ordinal());
        buffer.putCARD8((short) 0);
        // Units after the header: 1 for the two IDs, then the count field, string and pad divided
        // by 4. A 5-byte string gives 2 + 5 = 7, padded to 8, so the length is 1 + 2 = 3.
        buffer.putCARD16(1 + ((2 + bytes.length + XByteBuffer.pad( 2 + bytes.length)) >> 2));
        buffer.putCARD16(inputMethodID);
        buffer.putCARD16(inputContextID);
        buffer.putCARD16(bytes.length);
        buffer.put(bytes);
        // Ends the body on a 4-byte boundary after the count field and string.
        buffer.skipPad( 2 + bytes.length, 4);
    }
}
