/*
 * Holds the XInput2 QueryVersion reply's major and minor version numbers, bound to its minor
 * opcode through the annotation and getMinorOpCode. Unlike the XFIXES version reply, it does not
 * implement IQueryVersionReply, and it uses 16-bit fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.XINPUT, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode", minorOpcode = "XInput2QueryVersion")
public class RawXInput2QueryVersionReply extends RawXInputReply {
    /**
     * Both version numbers are unsigned CARD16, so any value from 0 to 65535 fits in an int
     * without a sign change.
     */
    @CARD16
    public final int majorVersion;

    @CARD16
    public final int minorVersion;

    /**
     * Two CARD16 fields take 4 bytes, and PAD8(20) makes 24. The field is static and has no
     * per-instance value.
     */
    @PAD8(20)
    private static final int pad = 0;

    public RawXInput2QueryVersionReply(int clientIndex, long sequence, int majorVersion, int minorVersion) {
        super(clientIndex, sequence);
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    @Override
    public XInputOpCode getMinorOpCode() {
        return XInputOpCode.XInput2QueryVersion;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("major-version", majorVersion);
        t.decimal("minor-version", minorVersion);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXInput2QueryVersionReply that = (RawXInput2QueryVersionReply) o;

        // Equality requires matching base-class state and both version numbers. A reply with
        // versions 2.3 is not equal to one with 2.4.
        return majorVersion == that.majorVersion
                && minorVersion == that.minorVersion;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        return result;
    }
}
