package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.reply.IReplyVector;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVectorUtil;
import com.meldavex.rx.xserver.protocol.OpCode;

public class TraceReplyVector implements IReplyVector {

    /**
     * The caller's array is stored without copying, so later changes to its elements are visible
     * to the delegate.
     */
    private final IReplyVector[] extensionVectors;

    /**
     * Constructor.
     * @param extensionVectors An array of extension reply vectors.
     */
    public TraceReplyVector(IReplyVector[] extensionVectors) {
        this.extensionVectors = extensionVectors;
    }

    @Override
    public IReplyFactory getFactory(OpCode majorOpCode, Enum minorOpCode) {
        return util.getFactory(majorOpCode, minorOpCode);
    }

    /**
     * The delegate Object which performs the calculations of the IReplyVector interface.
     */
    private final XReplyVectorUtil util = new XReplyVectorUtil() {
        @Override
        protected IReplyVector[] getExtensionVectors() {
            return TraceReplyVector.this.extensionVectors;
        }
    };
}
