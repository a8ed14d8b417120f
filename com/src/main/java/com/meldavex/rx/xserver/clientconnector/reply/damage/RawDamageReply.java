/*
 * Fixes the major opcode of every DAMAGE reply to DAMAGE, leaving subclasses to supply the minor
 * opcode and reply fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.damage;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for the replies to DAMAGE extension requests.
 */
public abstract class RawDamageReply extends RawReply {
    protected RawDamageReply(int clientIndex, long seqNum) {
        super(clientIndex, seqNum);
    }


    @Override
    public final OpCode getMajorOpCode() {
        return OpCode.DAMAGE;
    }

    /**
     * Narrowed to DamageOpCode so callers get the extension's enum directly.
     */
    @Override
    @Nullable
    public abstract DamageOpCode getMinorOpCode();

}
