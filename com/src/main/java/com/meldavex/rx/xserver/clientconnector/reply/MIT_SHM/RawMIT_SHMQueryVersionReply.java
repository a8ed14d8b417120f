/*
 * Holds the MIT_SHM QueryVersion reply as immutable values: the pixmaps flag, major and minor
 * version, uid, gid and pixmap format. It also implements IQueryVersionReply. Code that handles
 * version replies from several extensions can therefore read getMajor and getMinor, and reach the
 * concrete reply through getRawReply, without knowing this class. Enum-typed fields stay plain
 * ints; their meaning is resolved only when debugReplyData names them through XBoolean and
 * Imaging.
 */
package com.meldavex.rx.xserver.clientconnector.reply.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.reply.IQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(
        value = OpCode.MIT_SHM,
        minorOpCodeClass = "com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode",
        minorOpcode = "MIT_SHMQueryVersion"
)
public class RawMIT_SHMQueryVersionReply extends RawMIT_SHMReply implements IQueryVersionReply {
    /**
     * Kept as a raw int, not a boolean, so any value is stored as given; only the debug output
     * maps it through XBoolean.
     */
    @DETAIL @ENUM(XBoolean.class) public final int pixmaps;
    @CARD16 public final int major;
    @CARD16 public final int minor;
    /**
     * uid and gid are declared CARD16 but held in int, so the full range 0 to 65535 fits without
     * turning negative.
     */
    @CARD16 public final int uid;
    @CARD16 public final int gid;
    @ENUM(Imaging.class) public final int pixmapFormat;
    /**
     * Static zero constant: it adds no instance state and is skipped by equals and hashCode; only
     * its annotation matters.
     */
    @PAD8(15) private static final int pad = 0;

    public RawMIT_SHMQueryVersionReply(
            final int clientIndex,
            final long sequenceNumber,
            final int pixmaps,
            final int major,
            final int minor,
            final int uid,
            final int gid,
            final int pixmapFormat
    ) {
        super(clientIndex, sequenceNumber);
        this.pixmaps = pixmaps;
        this.major =  major;
        this.minor = minor;
        this.uid = uid;
        this.gid = gid;
        this.pixmapFormat = pixmapFormat;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawMIT_SHMQueryVersionReply that = (RawMIT_SHMQueryVersionReply) o;

        // All six instance fields must match after base-class equality; the order of the checks
        // does not change the result.
        return gid == that.gid
                && major == that.major
                && minor == that.minor
                && pixmapFormat == that.pixmapFormat
                && pixmaps == that.pixmaps
                && uid == that.uid;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Same 31-multiplier fold as equals covers, so equal replies always hash alike.
        result = 31 * result + pixmaps;
        result = 31 * result + major;
        result = 31 * result + minor;
        result = 31 * result + uid;
        result = 31 * result + gid;
        result = 31 * result + pixmapFormat;
        return result;
    }

    /**
     * The DETAIL-annotated pixmaps value is printed here with the data fields; this class does not
     * override debugReplyDetail.
     */
    @Override
    protected void debugReplyData(final @NotNull ProtocolDebugBuilder t) {
        t.enumeration("pixmaps", this.pixmaps, XBoolean.class);
        t.decimal("major", this.major);
        t.decimal("minor", this.minor);
        t.decimal("uid", this.uid);
        t.decimal("gid", this.gid);
        t.enumeration("pixmap-format", this.pixmapFormat, Imaging.class);
    }

    @Override
    public MITSharedMemoryOpCode getMinorOpCode() {
        return MITSharedMemoryOpCode.MIT_SHMQueryVersion;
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
        // Returns itself, since this object is both the version view and the raw reply.
        return this;
    }
}
