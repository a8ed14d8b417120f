/*
 * Parses an extension query: an input-method ID and a byte-counted LISTofSTR of extension names.
 * The pad after the list is consumed so the buffer ends on a 4-byte boundary.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.LISTofSTR;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class RawXimQueryExtensionRequest implements IRawXimProtocol {

    public final int inputMethodID;
    public final LISTofSTR imLibraryExtensions;

    public RawXimQueryExtensionRequest(int inputMethodID, LISTofSTR imLibraryExtensions) {
        this.inputMethodID = inputMethodID;
        this.imLibraryExtensions = imLibraryExtensions;
    }

    public static RawXimQueryExtensionRequest read(XByteBuffer buf) {

        final int inputMethodID = buf.getCARD16();

        // Length in bytes, not entries, of the name list that follows.
        final int byteLenOfExtensions = buf.getCARD16();

        final LISTofSTR listOfStr = LISTofSTR.read(buf, byteLenOfExtensions);

        // Skips the pad that rounds the list up to 4 bytes; for example, 7 bytes of names leave 1
        // pad byte.
        buf.skipPAD8(XByteBuffer.pad(byteLenOfExtensions));

        return new RawXimQueryExtensionRequest(inputMethodID, listOfStr);
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_QUERY_EXTENSION;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder) {
        imLibraryExtensions.debug(builder, "ext-names");
    }
}
