/*
 * Holds the XFIXES QueryVersion reply's major and minor numbers. It also implements
 * IQueryVersionReply, so code that handles version replies from any extension can read both
 * numbers and get back the reply object without knowing this class. Equality and hash cover both
 * numbers on top of the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XFIXES, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode", minorOpcode = "XFixesQueryVersion")
public class RawXFixesQueryVersionReply extends RawXFixesReply implements IQueryVersionReply {
    /**
     * major and minor are unsigned CARD32 values held in signed ints, so values of 2^31 and above
     * would read as negative.
     */
    @CARD32
    public final int major;

    @CARD32
    public final int minor;

    /**
     * The two CARD32 fields take 8 bytes. This static field only carries the PAD8(16) annotation
     * for the padding after them and has no per-instance value.
     */
    @PAD8(16)
    private static final int pad = 0;

    public RawXFixesQueryVersionReply(int clientIndex, long sequence, int major, int minor) {
        super(clientIndex, sequence);
        this.major = major;
        this.minor = minor;
    }

    @Override
    public XFixesOpCode getMinorOpCode() {
        return XFixesOpCode.XFixesQueryVersion;
    }

    /**
     * getMajor and getMinor return the stored fields unchanged, satisfying IQueryVersionReply.
     */
    @Override
    public int getMajor() {
        return major;
    }

    @Override
    public int getMinor() {
        return minor;
    }

    /**
     * Returns the object itself, not a copy, so callers of the interface get the same instance.
     */
    @Override
    public RawReply getRawReply() {
        return this;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("major", major);
        t.decimal("minor", minor);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXFixesQueryVersionReply that = (RawXFixesQueryVersionReply) o;

        return major == that.major
                && minor == that.minor;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + major;
        result = 31 * result + minor;
        return result;
    }
}
