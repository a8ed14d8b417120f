/*
 * Holds a protocol timestamp as a raw 32-bit int and prints it for protocol debugging; equality
 * and hashing use only that int.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawTIMESTAMP implements Serializable {
    @CARD32 @CACHE("commonCache.timestampCache") public final int value;

    public RawTIMESTAMP(final int value) {
        this.value = value;
    }

    public void debugString(final ProtocolDebugBuilder t) {
        debugString(t,"time");
    }

    public void debugString(@NotNull final ProtocolDebugBuilder t,final String name) {
        // Zero is printed by name as CurrentTime rather than as a number.
        if ( value == 0 ) {
            t.description(name, "CurrentTime");
        } else {
            // Widening with 0xffffffffL prints the value unsigned, so an int of -1 shows as
            // 4294967295 instead of a negative number.
            t.decimal(name, value & 0xffffffffL);
        }
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        final RawTIMESTAMP that = (RawTIMESTAMP)obj;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        // The int itself is the hash, which agrees with equals comparing only value.
        return value;
    }
}
