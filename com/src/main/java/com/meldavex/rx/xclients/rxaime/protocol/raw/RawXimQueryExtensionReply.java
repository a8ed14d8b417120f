/*
 * Carries the reply to an extension query: an input-method ID and a LISTofEXT. read takes the
 * list's byte length from the CARD16 after the ID and hands it to LISTofEXT.read. write emits a
 * header and a body made of the ID followed by a zero list length, and debug delegates list
 * printing to LISTofEXT.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofEXT;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimQueryExtensionReply implements IXimReply {

    private final int inputMethodID;
    private final LISTofEXT extensionList;

    public RawXimQueryExtensionReply(final int inputMethodID, final LISTofEXT extensionList) {
        this.inputMethodID = inputMethodID;
        this.extensionList = extensionList;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_QUERY_EXTENSION_REPLY;
    }

    public void debug(final ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        extensionList.debug(builder);
    }

    public static RawXimQueryExtensionReply read(final XByteBuffer buffer) {
        final int inputMethodID = buffer.getCARD16();
        // Byte length of the extension list, which bounds how much LISTofEXT.read consumes.
        final int length = buffer.getCARD16();
        final LISTofEXT list = LISTofEXT.read(buffer, length);

        return new RawXimQueryExtensionReply(inputMethodID, list);
    }

    public void write(XByteBuffer buffer) {
        buffer.putCARD8((short) XimOpCode.XIM_QUERY_EXTENSION_REPLY.ordinal());
        buffer.putCARD8((short) 0);
        // One 4-byte unit: the CARD16 ID and the CARD16 list length written below.
        buffer.putCARD16(1);
        buffer.putCARD16(inputMethodID);
        buffer.putCARD16(0);
    }
}
