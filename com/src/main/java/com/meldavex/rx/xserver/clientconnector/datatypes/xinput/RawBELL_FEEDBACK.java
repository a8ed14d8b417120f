/*
 * Immutable bell feedback record of percent, pitch and duration, printed as decimals and compared
 * field by field. Per the annotations, the wire layout is a CARD8 percent, three pad bytes, then
 * two CARD16 fields, eight bytes in all.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawBELL_FEEDBACK implements Serializable {

    @CARD8
    public final int percent;
    /**
     * Static, so it adds no instance state; it only carries the three-byte padding annotation that
     * sits between percent and pitch.
     */
    @PAD8(3)
    private static final int pad = 0;
    @CARD16
    public final int pitch;
    @CARD16
    public final int duration;

    public RawBELL_FEEDBACK(int percent, int pitch, int duration) {
        this.percent = percent;
        this.pitch = pitch;
        this.duration = duration;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("percent", percent);
        protocolDebugBuilder.decimal("pitch", pitch);
        protocolDebugBuilder.decimal("duration", duration);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawBELL_FEEDBACK that = (RawBELL_FEEDBACK) o;

        if (duration != that.duration) return false;
        if (percent != that.percent) return false;
        if (pitch != that.pitch) return false;

        return true;
    }

    /**
     * Folds percent, pitch and duration with multiplier 31; for 50, 440 and 100 the hash is
     * (50*31+440)*31+100 = 61790.
     */
    @Override
    public int hashCode() {
        int result = percent;
        result = 31 * result + pitch;
        result = 31 * result + duration;
        return result;
    }
}
