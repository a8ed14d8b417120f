/*
 * Reports the Composite extension version as two integers, under the CompositeQueryVersion minor
 * opcode, with the major opcode fixed by RawCompositeReply. It also implements IQueryVersionReply:
 * the getters return the same two fields and getRawReply returns the reply itself, so code
 * handling any extension's version reply can reach the underlying reply without a cast. Equality,
 * hashing and debug output extend the RawReply versions with both fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.composite;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reply sent in response to receiving a RawCompositeQueryVersion from an XClient.
 *
 */

@ReplyProtocol(value = OpCode.COMPOSITE, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode",
        minorOpcode = "CompositeQueryVersion")
public class RawCompositeQueryVersionReply extends RawCompositeReply implements IQueryVersionReply {

    @CARD32
    public final int major;

    @CARD32
    public final int minor;

    @PAD8(16)
    @SuppressWarnings("unused")
    private static final int pad = 0;

    public RawCompositeQueryVersionReply(int clientIndex, long seqNum,
                                         int major,
                                         int minor) {
        super(clientIndex, seqNum);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public CompositeOpCode getMinorOpCode() {
        return CompositeOpCode.CompositeQueryVersion;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder output) {
        output.decimal("major-version", major);
        output.decimal("minor-version", minor);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawCompositeQueryVersionReply that = (RawCompositeQueryVersionReply) o;
        return major == that.major && minor == that.minor;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes major before minor, so swapped versions usually hash differently: with a super
        // hash of h, version 1.2 gives 961h + 33 while 2.1 gives 961h + 63.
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
        // Returns this object, so the interface view and the reply are the same instance.
        return this;
    }
}
