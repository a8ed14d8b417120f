/*
 * Shared parent of the XFIXES replies. Its final getMajorOpCode keeps every subclass reporting
 * OpCode.XFIXES.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xfixes;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

/**
 * Base for XFIXES extension replies. The major opcode is fixed here, so subclasses supply only the
 * minor opcode.
 */
public abstract class RawXFixesReply extends RawReply {

    protected RawXFixesReply(int clientIndex, long sequence) {
        super(clientIndex, sequence);
    }

    /**
     * Final, so no subclass can report a different major opcode.
     */
    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.XFIXES;
    }

    /**
     * The abstract signature narrows the return type to XFixesOpCode. Every subclass shown returns
     * a fixed constant.
     */
    @Nullable
    @Override
    public abstract XFixesOpCode getMinorOpCode();
}
