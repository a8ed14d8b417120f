/*
 * Reply in a series for listing fonts with their X font info, one font per reply. A nameLength of
 * 0 marks the terminating reply, and every IF-guarded field below is then absent from the layout.
 * For a non-zero length, the reply carries a hint, the font info, the unpadded name and trailing
 * padding computed from both.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_FONT_INFO;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;

import org.jetbrains.annotations.Nullable;

public final class RawListFontsWithXInfoReply extends RawCoreReply {

    /**
     * Also serves as the detail value and as the end-of-series flag checked by isLastReply.
     */
    @DETAIL
    public final int nameLength;
    /**
     * Read only when a name is present; like the other guarded fields, it has no meaning on the
     * final reply.
     */
    @IF("that.nameLength > 0")
    @CARD32
    public final int repliesHint;
    @IF("that.nameLength > 0")
    public final RawX_FONT_INFO fontInfo;
    /**
     * The pad = false setting leaves the name unpadded on its own; the padding is added once,
     * after it, for info and name together.
     */
    @IF("that.nameLength > 0")
    @STRING8(value = "that.nameLength", pad = false)
    public final String name;
    /**
     * The guard matters because getPadLength dereferences fontInfo and name, which carry no data
     * on the final zero-length reply.
     */
    @IF("that.nameLength > 0")
    @PAD("RawListFontsWithXInfoReply.getPadLength(that.fontInfo, that.name)")
    static private final int pad = 0;

    public RawListFontsWithXInfoReply(int nameLength, int repliesHint, RawX_FONT_INFO fontInfo, String name) {
        this.nameLength = nameLength;
        this.repliesHint = repliesHint;
        this.fontInfo = fontInfo;
        this.name = name;
    }

    public FSOpCode getMajorOpCode() {
        return FSOpCode.ListFontsWithXInfo;
    }

    @Override
    public int getDetail() {
        return nameLength;
    }

    @Override
    public boolean isLastReply() {
        // A zero name length marks the final reply. Unlike the list reply, it ignores repliesHint.
        return nameLength == 0;

    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawListFontsWithXInfoReply that = (RawListFontsWithXInfoReply) o;

        if (nameLength != that.nameLength) return false;
        if (repliesHint != that.repliesHint) return false;
        if (fontInfo != null ? !fontInfo.equals(that.fontInfo) : that.fontInfo != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = nameLength;
        result = 31 * result + repliesHint;
        result = 31 * result + ((fontInfo != null ? fontInfo.hashCode() : 0));
        result = 31 * result + ((name != null ? name.hashCode() : 0));
        return result;
    }

    public static int getPadLength(RawX_FONT_INFO fontInfo, String fontName) {
        // Adds the byte length of the font info's property data to the name's character count. For
        // example, 10 property bytes and a 5-character name pass 15 to XByteBuffer.pad.
        int length = fontInfo.propertyData.bytes.length + fontName.length();
        return XByteBuffer.pad(length);
    }
}
