/*
 * Reply to a 16-bit extents query, holding one raw character-info record per requested character.
 * Its count is a placeholder derived from the array length, and getXCharInfo converts the raw
 * records into XCharInfo objects for the rest of the server.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_CHAR_INFO;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;
import com.meldavex.rx.xserver.dix.font.XCharInfo;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public final class RawQueryXExtents16Reply extends RawCoreReply {

    /**
     * Derived from extents.length and read by the array annotation as that.nExtents.
     */
    @CARD32
    @TRANSIENT("that.extents.length")
    static private final int nExtents = 0;
    @OBJECT_ARRAY("that.nExtents")
    public final RawX_CHAR_INFO[] extents;

    public RawQueryXExtents16Reply(RawX_CHAR_INFO[] extents) {
        this.extents = extents;
    }

    @Override
    public FSOpCode getMajorOpCode() {
        return FSOpCode.QueryXExtents16;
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

        RawQueryXExtents16Reply that = (RawQueryXExtents16Reply) o;

        if (!Arrays.equals(extents, that.extents)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return extents != null ? Arrays.hashCode(extents) : 0;
    }

    /**
     * Builds a new array of the same length, converting each raw record at the same index through
     * XCharInfo.factory with its bearings, width, ascent, descent and attributes. An empty extents
     * array gives an empty result.
     */
    public XCharInfo[] getXCharInfo() {
        XCharInfo[] charInfoArray = new XCharInfo[extents.length];
        for(int i = 0 ; i < extents.length; i++) {
            RawX_CHAR_INFO extent = extents[i];
            charInfoArray[i] = XCharInfo.factory(extent.leftBearing, extent.rightBearing, extent.width, extent.ascent, extent.descent, extent.attributes);
        }

        return charInfoArray;
    }
}
