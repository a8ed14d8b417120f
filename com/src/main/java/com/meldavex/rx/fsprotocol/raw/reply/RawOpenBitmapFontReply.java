/*
 * Reply to opening a bitmap font. It reports whether another font ID is valid, that other ID and a
 * cachable flag. The validity flag is sent as the reply's detail value, and three pad bytes follow
 * the cachable byte.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.dix.structures.XBoolean;

import org.jetbrains.annotations.Nullable;

public final class RawOpenBitmapFontReply extends RawCoreReply {

    /**
     * This XBoolean value is returned as the detail, so it travels in the header rather than in
     * the body.
     */
    @DETAIL
    @ENUM(XBoolean.class)
    public final int otherIdValid;
    /**
     * Has no size annotation, so its layout comes from the RawFONT type itself; it is meaningful
     * only when otherIdValid is true.
     */
    public final RawFONT otherId;
    @CARD8
    @ENUM(XBoolean.class)
    public final int cachable;
    /**
     * Three pad bytes after the single cachable byte.
     */
    @PAD8(3)
    static private final int pad = 0;

    public RawOpenBitmapFontReply(int otherIdValid, RawFONT otherId, int cachable) {
        this.otherIdValid = otherIdValid;
        this.otherId = otherId;
        this.cachable = cachable;
    }

    public FSOpCode getMajorOpCode() {
        return FSOpCode.OpenBitmapFont;
    }

    @Override
    public int getDetail() {
        // Returns the raw XBoolean integer, not a Java boolean.
        return otherIdValid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawOpenBitmapFontReply that = (RawOpenBitmapFontReply) o;

        if (cachable != that.cachable) return false;
        if (otherIdValid != that.otherIdValid) return false;
        if (otherId != null ? !otherId.equals(that.otherId) : that.otherId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = otherIdValid;
        result = 31 * result + ((otherId != null ? otherId.hashCode() : 0));
        result = 31 * result + cachable;
        return result;
    }
}
