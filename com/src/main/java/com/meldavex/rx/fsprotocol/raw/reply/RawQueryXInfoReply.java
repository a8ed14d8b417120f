/*
 * Reply to an X font info query: a single font-info record followed by padding sized from its
 * property data. The pad length is computed by getPadLength, which the PAD annotation calls by
 * name.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_FONT_INFO;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD;

import org.jetbrains.annotations.Nullable;

public final class RawQueryXInfoReply extends RawCoreReply {

    public final RawX_FONT_INFO fontInfo;
    /**
     * The annotation expression calls getPadLength below by name, so renaming or changing that
     * method's signature changes this reply's layout.
     */
    @PAD("RawQueryXInfoReply.getPadLength(that.fontInfo)")
    static private final int pad = 0;

    public RawQueryXInfoReply(RawX_FONT_INFO fontInfo) {
        this.fontInfo = fontInfo;
    }

    public FSOpCode getMajorOpCode() {
        return FSOpCode.QueryXInfo;

    }

    @Override
    public int getDetail() {
        // This reply uses no detail value.
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawQueryXInfoReply that = (RawQueryXInfoReply) o;

        if (fontInfo != null ? !fontInfo.equals(that.fontInfo) : that.fontInfo != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return fontInfo != null ? fontInfo.hashCode() : 0;
    }

    public static int getPadLength(RawX_FONT_INFO fontInfo) {
        // Only the property data's byte length is counted. For example, 13 bytes pass 13 to
        // XByteBuffer.pad.
        int length = fontInfo.propertyData.bytes.length;
        return XByteBuffer.pad(length);
    }
}
