/*
 * One reply in a series answering a 16-bit bitmap query. Each reply carries a continuation hint,
 * an array of offsets and a block of raw bitmap bytes. Both counts are placeholders derived from
 * the array lengths and written before the arrays, so offsets come first and bytes follow.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawOFFSET32;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public final class RawQueryXBitmaps16Reply extends RawCoreReply {

    /**
     * Zero marks the last reply of the series; see isLastReply.
     */
    @CARD32
    public final int repliesFollowingHint;
    /**
     * Derived from offsets.length and consumed by the offsets array annotation as that.nOffsets.
     */
    @CARD32
    @TRANSIENT("that.offsets.length")
    static private final int nOffsets = 0;
    /**
     * Derived from bytes.length and used as the byte-array length, so the two counts must precede
     * both arrays.
     */
    @CARD32
    @TRANSIENT("that.bytes.length")
    static private final int nBytes = 0;
    @OBJECT_ARRAY("that.nOffsets")
    public final RawOFFSET32[] offsets;
    /**
     * Raw bitmap data that the offsets refer to. It is compared and hashed by content, not by
     * reference.
     */
    @BYTE_ARRAY("that.nBytes")
    public final byte[] bytes;

    public RawQueryXBitmaps16Reply(int repliesFollowingHint, RawOFFSET32[] offsets, byte[] bytes) {
        this.repliesFollowingHint = repliesFollowingHint;
        this.offsets = offsets;
        this.bytes = bytes;
    }

    public FSOpCode getMajorOpCode() {
        return FSOpCode.QueryXBitmaps16;
    }

    @Override
    public int getDetail() {
        return 0;
    }

    @Override
    public boolean isLastReply() {
        // For example, a hint of 0 means no further replies are expected.
        return repliesFollowingHint == 0;

    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawQueryXBitmaps16Reply that = (RawQueryXBitmaps16Reply) o;

        if (repliesFollowingHint != that.repliesFollowingHint) return false;
        // Arrays.equals compares contents and treats two null arrays as equal, in line with
        // hashCode mapping null to 0.
        if (!Arrays.equals(bytes, that.bytes)) return false;
        if (!Arrays.equals(offsets, that.offsets)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = repliesFollowingHint;
        result = 31 * result + (offsets != null ? Arrays.hashCode(offsets) : 0);
        result = 31 * result + (bytes != null ? Arrays.hashCode(bytes) : 0);
        return result;
    }
}
