/*
 * Converts the call-list render command between its byte form and the compressed stream; both
 * directions carry a single unsigned 32-bit list id plus the caller's length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CallList;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CallList.class)
public final class GLrop_CallListFactory implements IRenderCmdFactory<RawGLrop_CallList> {
    public static final GLrop_CallListFactory instance = new GLrop_CallListFactory();

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_CallList readBody(final int length, final XByteBuffer dataBuffer) {
        // The id is unsigned on the wire but held in an int, so an id of 2^31 or more appears
        // negative here.
        final int id = dataBuffer.getCARD32asInt();
        return new RawGLrop_CallList(GLXRenderOpcode.X_GLrop_CallList, length, id);
    }

    @SuppressWarnings("unused")
    @Override
    public void writeBody(final RawGLrop_CallList request, final XByteBuffer dataBuffer) {
        // Writes exactly the four bytes that readBody consumes.
        dataBuffer.putCARD32asInt(request.id);
    }

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_CallList decode(final int length, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XDecodeBuffer bitputter) {
        // Reads the one field that encode writes; there is nothing else in the compressed body.
        final int id = bitputter.decodeCARD32asInt();
        return new RawGLrop_CallList(GLXRenderOpcode.X_GLrop_CallList, length, id);
    }

    @SuppressWarnings("unused")
    @Override
    public void encode(final RawGLrop_CallList request, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XEncodeBuffer bitputter) {
        // Must match decode, which reads a single CARD32.
        bitputter.encodeCARD32asInt(request.id);
    }
}
