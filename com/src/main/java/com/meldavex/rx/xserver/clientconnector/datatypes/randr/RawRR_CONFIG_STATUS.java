/*
 * Wraps the one-byte status of a RandR configuration request. It prints the status through
 * ConfigStatusType and compares and hashes it by its raw value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status of a RandR configuration request.
 */
@DataTypeProtocol
public class RawRR_CONFIG_STATUS implements Serializable {
    /**
     * Kept as an int. The constructor stores it without checking that it names a ConfigStatusType
     * constant.
     */
    @CARD8 @ENUM(ConfigStatusType.class) public final int configStatus;

    public RawRR_CONFIG_STATUS(int configStatus) {
        this.configStatus = configStatus;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // The one-argument form labels the entry "status".
        debugString(t, "status");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.enumeration(name, configStatus, ConfigStatusType.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawRR_CONFIG_STATUS that = (RawRR_CONFIG_STATUS) o;

        return configStatus == that.configStatus;
    }

    @Override
    public int hashCode() {
        // The hash is the status code itself, which is consistent with equals comparing only that
        // code.
        return configStatus;
    }
}
