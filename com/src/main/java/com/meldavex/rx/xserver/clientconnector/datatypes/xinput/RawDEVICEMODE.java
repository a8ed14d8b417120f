/*
 * Holds a single device mode code in a byte, annotated CARD8 and printed by name through
 * DeviceMode. Equality and hashing use that code alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.extensions.xinput.protocol.DeviceMode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawDEVICEMODE implements Serializable {

    /**
     * Java bytes are signed, so codes from 128 to 255 are held as negatives; for example, 200
     * becomes -56.
     */
    @CARD8
    public final byte mode; // of type DeviceMode

    public RawDEVICEMODE(byte mode) {
        this.mode = mode;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("mode", mode, DeviceMode.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawDEVICEMODE that = (RawDEVICEMODE) o;

        if (mode != that.mode) return false;

        return true;
    }

    /**
     * Returns the sign-extended byte, so code 200 hashes to -56.
     */
    @Override
    public int hashCode() {
        return mode;
    }
}
