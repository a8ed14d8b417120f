/*
 * Base for RENDER extension replies: fixes the major opcode to RENDER with a final override and
 * leaves each subclass to name its own minor opcode.
 */
package com.meldavex.rx.xserver.clientconnector.reply.render;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

public abstract class RawRenderReply extends RawReply {

    protected RawRenderReply(int clientIndex, long sequence) {
        super(clientIndex, sequence);
    }

    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.RENDER;
    }

    @Override
    @Nullable
    public abstract RenderOpCode getMinorOpCode();
}
