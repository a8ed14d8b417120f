/*
 * One reply in a possible series answering a font-name listing. Each reply holds a hint of how
 * many replies follow and a list of names, and a zero hint marks the last reply. The name count is
 * not stored: it is derived from fontNames.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.LISTofSTR;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;

import org.jetbrains.annotations.Nullable;

public final class RawListFontsReply extends RawCoreReply {

    /**
     * Zero means no more replies follow; isLastReply depends on this.
     */
    @CARD32
    public final int repliesFollowingHint;
    /**
     * The placeholder count is computed as fontNames.getSize() and consumed by the list annotation
     * as that.nFontNames.
     */
    @CARD32
    @TRANSIENT("that.fontNames.getSize()")
    static private final int nFontNames = 0;
    @LISTofSTR("that.nFontNames")
    public final RawLISTofSTR fontNames;

    public RawListFontsReply(int repliesFollowingHint, RawLISTofSTR fontNames) {
        this.repliesFollowingHint = repliesFollowingHint;
        this.fontNames = fontNames;
    }

    public FSOpCode getMajorOpCode() {
        return FSOpCode.ListFonts;
    }

    @Override
    public int getDetail() {
        // This reply uses no detail value, so it always reports 0.
        return 0;
    }

    @Override
    public boolean isLastReply() {
        // For example, a hint of 2 returns false so the caller keeps reading, and a hint of 0 ends
        // the series.
        return repliesFollowingHint == 0;

    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawListFontsReply that = (RawListFontsReply) o;

        if (repliesFollowingHint != that.repliesFollowingHint) return false;
        if (fontNames != null ? !fontNames.equals(that.fontNames) : that.fontNames != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = repliesFollowingHint;
        result = 31 * result + ((fontNames != null ? fontNames.hashCode() : 0));
        return result;
    }
}
