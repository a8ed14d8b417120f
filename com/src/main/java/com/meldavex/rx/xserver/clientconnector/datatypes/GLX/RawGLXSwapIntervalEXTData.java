/*
 * Holds the decoded body of a swap-interval request: the target GLX drawable and a signed
 * interval. traceExtensionRequestData writes the drawable first, through its own debugString, and
 * then the interval as a decimal. equals and hashCode cover both fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGLXSwapIntervalEXTData {

    @NotNull
    public final RawGLX_DRAWABLE gid;

    /**
     * Signed INT32, stored as received with no clamping, so zero or negative values pass through
     * unchanged.
     */
    @INT32
    public final int interval;

    public RawGLXSwapIntervalEXTData(final @NotNull RawGLX_DRAWABLE gid, final int interval) {
        this.gid = gid;
        this.interval = interval;
    }

    public void traceExtensionRequestData( final ProtocolDebugBuilder protocolDebugBuilder ) {
        gid.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("interval", interval);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RawGLXSwapIntervalEXTData that = (RawGLXSwapIntervalEXTData) o;

        return interval == that.interval && gid.equals(that.gid);

    }

    @Override
    public int hashCode() {
        // Combines the drawable's hash with the interval using multiplier 31, matching the two
        // fields that equals compares.
        int result = gid.hashCode();
        result = 31 * result + interval;
        return result;
    }
}
