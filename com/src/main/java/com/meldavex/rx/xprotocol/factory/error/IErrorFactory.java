/*
 * Declares how one kind of error becomes an envelope: wrapping an existing error, reading it from
 * a byte buffer, or decoding it from a compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.error;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

public interface IErrorFactory<ErrorType extends RawError> {
    XErrorEnvelope<ErrorType> create(int clientIndex, ErrorType error);

    XErrorEnvelope<ErrorType> readBody(IExtensionMap extensionMap, int serverIndex, int errorCodeNum, int bodySize, long sequenceNumber, XByteBuffer inBuffer);

    /**
     * Unlike readBody, this takes client state instead of an extension map and server index.
     */
    XErrorEnvelope<ErrorType> decode(int errorCodeNum, int detail, long sequenceNumber, ForwarderClientState sequenceNumberCache, XDecodeBuffer decodeBuffer);
}
