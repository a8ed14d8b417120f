/*
 * Holds the BigFont QueryVersion reply as immutable values: capabilities, major and minor version,
 * uid, gid and a signature. Like the MIT_SHM version reply, it implements IQueryVersionReply. It
 * exposes major and minor and returns itself as the raw reply. Two public constants carry the
 * version numbers 1 and 1, while the instance fields hold whatever the constructor receives.
 */
package com.meldavex.rx.xserver.clientconnector.reply.bigfont;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(
        value = OpCode.BIG_FONT,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode",
        minorOpcode = "BigFontQueryVersion"
)
public class RawBigFontQueryVersionReply
        extends RawBigFontReply
        implements IQueryVersionReply {

    /**
     * Constants only; nothing in this class compares the stored major and minor against them.
     */
    public static final int BIG_FONT_MAJOR_VERSION = 1;
    public static final int BIG_FONT_MINOR_VERSION = 1;

    /**
     * DETAIL-annotated, but printed with the data fields as a plain decimal.
     */
    @DETAIL public final int capabilities;
    @CARD16 public final int major;
    @CARD16 public final int minor;
    /**
     * CARD32 values kept in a signed int, so 4294967295 is held as -1 and reaches decimal() as -1.
     */
    @CARD32 public final int uid;
    @CARD32 public final int gid;
    @CARD32 public final int signature;

    /**
     * Static zero: it adds no instance state and is excluded from equals and hashCode.
     */
    @PAD8(8) private static final int pad = 0;

    public RawBigFontQueryVersionReply(
            final int clientIndex,
            final long sequence,
            final int capabilities,
            final int major,
            final int minor,
            final int uid,
            final int gid,
            final int signature
    ) {
        super(clientIndex, sequence);
        this.capabilities = capabilities;
        this.major = major;
        this.minor = minor;
        this.uid = uid;
        this.gid = gid;
        this.signature = signature;
    }

    @Override
    public BigFontOpCode getMinorOpCode() {
        return BigFontOpCode.BigFontQueryVersion;
    }

    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder t) {
        // Print order differs from field order: the versions come first, then capabilities, uid,
        // gid and signature.
        t.decimal("major-version", this.major);
        t.decimal("minor-version", this.minor);
        t.decimal("Capabilities", this.capabilities);
        t.decimal("uid", this.uid);
        t.decimal("gid", this.gid);
        t.decimal("signature", this.signature);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawBigFontQueryVersionReply that = (RawBigFontQueryVersionReply) o;

        // The exact-class check above means a subclass never equals this reply; all six instance
        // fields must then match.
        return capabilities == that.capabilities && gid == that.gid && major == that.major && minor == that.minor && signature == that.signature && uid == that.uid;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier fold as the other replies, starting from the base-class hash;
        // overflow wraps.
        int result = super.hashCode();
        result = 31 * result + capabilities;
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + uid;
        result = 31 * result + gid;
        result = 31 * result + signature;
        return result;
    }

    @Override
    public int getMajor() {
        return this.major;
    }

    @Override
    public int getMinor() {
        return this.minor;
    }

    @Override
    public RawReply getRawReply() {
        // Returns itself, since the reply already is the raw reply.
        return this;
    }
}
