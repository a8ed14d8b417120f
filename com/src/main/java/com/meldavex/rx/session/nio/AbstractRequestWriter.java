/*
 * Encodes the headers of outgoing requests: the 12-byte connection setup header, and the normal
 * request header whose opcode is translated to its protocol code through the extension map.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawConnectionSetupRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

public abstract class AbstractRequestWriter {

    private final IExtensionMap map;

    protected AbstractRequestWriter(IExtensionMap map) {
        this.map = map;
    }

    /**
     * The field order matches what readConnectionSetupRequestHeader parses: byte order, pad, two
     * versions, name and data lengths, pad.
     */
    protected final void writeConnectionSetupRequestHeader(ConnectionSetupRequestEnvelope env, OutputBuffer<XByteBuffer> outBuf) {
        XByteBuffer buffer = outBuf.need(12);
        RawConnectionSetupRequest req = env.getRequest();
        buffer.putINT8(req.rawByteOrder.rawByteOrder);
        buffer.skipPAD8();
        buffer.putCARD16(req.basics.protocolMajorVersion);
        buffer.putCARD16(req.basics.protocolMinorVersion);
        buffer.putCARD16(req.basics.nameLength);
        buffer.putCARD16(req.basics.dataLength);
        buffer.skipPAD16();
    }

    protected final void writeRequestHeader(XRequestEnvelope env, OutputBuffer<XByteBuffer> outBuf) {
        // Reserves 8 bytes for the big-request form, though a normal header uses only 4.
        XByteBuffer buffer = outBuf.need(8);
        RawRequest req = env.getRequest();
        buffer.putCARD8asInt(map.getProtocolForOpCode(req.getOpcode()));
        buffer.putByte(req.getDetail());
        int length = env.getSize() >> 2;
        // When the word count overflows the 16-bit field, a 0 marks a big request, followed by a
        // 32-bit length that counts the extra length word. For example, 262148 bytes gives 65537
        // words, so 65538 is written.
        if (length > 65535) {
            // this is a "big request"
            buffer.putCARD16(0);
            buffer.putCARD32asInt(length+1);
        } else
            buffer.putCARD16(length);
    }
}
