/*
 * Answers a DamageQueryVersion request with a major and a minor version number, fixing the minor
 * opcode here while RawDamageReply fixes the DAMAGE major opcode. Through IQueryVersionReply it
 * exposes both numbers and itself as the RawReply, so version handling can be shared across
 * extensions. Both numbers take part in equality, hashing and the decimal debug fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.damage;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reply sent in response to a DamageQueryVersion request.
 */
@ReplyProtocol(value = OpCode.DAMAGE, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode",
        minorOpcode = "DamageQueryVersion")
public class RawDamageQueryVersionReply extends RawDamageReply implements IQueryVersionReply {

    @CARD32
    public final int major;

    @CARD32
    public final int minor;

    /**
     * The padding is a static constant, so it adds no per-instance state and is left out of equals
     * and hashCode.
     */
    @PAD8(16)
    @SuppressWarnings("unused")
    private static final int pad = 0;

    public RawDamageQueryVersionReply(int clientIndex, long seqNum,
                                      int major,
                                      int minor) {
        super(clientIndex, seqNum);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public DamageOpCode getMinorOpCode() {
        return DamageOpCode.DamageQueryVersion;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("major-version", major);
        t.decimal("minor-version", minor);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The class must match exactly and the inherited RawReply fields must be equal before the
        // two version numbers are compared.
        if (!super.equals(o)) return false;

        RawDamageQueryVersionReply that = (RawDamageQueryVersionReply) o;
        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each step multiplies by 31 before adding, so for a super hash of 7 and version 1.0 the
        // result is (217 + 1) × 31 + 0 = 6758.
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }

    @Override
    public final int getMajor() {
        return major;
    }

    @Override
    public final int getMinor() {
        return minor;
    }

    @Override
    public final RawReply getRawReply() {
        return this;
    }
}
