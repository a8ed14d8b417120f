/*
 * Converts the GLX BeginQuery render command between its raw byte form and the compressed stream,
 * reading and writing the same two values in the same order in all four methods. The factory is a
 * stateless singleton. The length passed in is stored on the command unchanged, and the sequence
 * and request caches are unused.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BeginQuery;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * BeginQuery body: target then id, both CARD32.
 */
@GLXRenderFactory(RawGLrop_BeginQuery.class)
public final class GLrop_BeginQueryFactory implements IRenderCmdFactory<RawGLrop_BeginQuery> {
    public static final GLrop_BeginQueryFactory instance = new GLrop_BeginQueryFactory();

    @Override
    public RawGLrop_BeginQuery readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int id = buffer.getCARD32asInt();
        return new RawGLrop_BeginQuery(GLXRenderOpcode.X_GLrop_BeginQuery, length, target, id);
    }

    @Override
    public void writeBody(RawGLrop_BeginQuery command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.id);
    }

    @Override
    public RawGLrop_BeginQuery decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // decode must read target before id because encode writes them in that order; swapping
        // either side would exchange the two values.
        int target = buffer.decodeCARD32asInt();
        int id = buffer.decodeCARD32asInt();
        return new RawGLrop_BeginQuery(GLXRenderOpcode.X_GLrop_BeginQuery, length, target, id);
    }

    @Override
    public void encode(RawGLrop_BeginQuery command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.id);
    }
}
