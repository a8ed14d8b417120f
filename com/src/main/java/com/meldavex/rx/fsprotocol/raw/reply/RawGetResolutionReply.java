/*
 * Reply listing the server's resolutions, with the array length exposed as the detail value. The
 * count exists only as a static placeholder that the layout annotations derive from the array
 * itself.
 */
package com.meldavex.rx.fsprotocol.raw.reply;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawRESOLUTION;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public final class RawGetResolutionReply extends RawCoreReply {

    /**
     * The TRANSIENT expression derives this count from resolutions.length, and the array
     * annotation below reads it back as that.nResolutions; the static zero itself is not the
     * count.
     */
    @DETAIL
    @TRANSIENT("that.resolutions.length")
    static private final int nResolutions = 0;
    @OBJECT_ARRAY(value = "that.nResolutions", pad = true)
    public final RawRESOLUTION[] resolutions;

    public RawGetResolutionReply(RawRESOLUTION[] resolutions) {
        this.resolutions = resolutions;
    }

    public FSOpCode getMajorOpCode() {
        return FSOpCode.GetResolution;
    }

    @Override
    public int getDetail() {
        // Matches the TRANSIENT expression above, so header detail and element count agree.
        return resolutions.length;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGetResolutionReply that = (RawGetResolutionReply) o;

        return Arrays.equals(resolutions, that.resolutions);
    }

    @Override
    public int hashCode() {
        // A null array hashes to 0, which stays consistent with Arrays.equals treating two null
        // arrays as equal.
        return resolutions != null ? Arrays.hashCode(resolutions) : 0;
    }
}
