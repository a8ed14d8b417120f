/*
 * Carries a decoded SYNC Initialize request: the client's major and minor version numbers, fixed
 * at construction and tagged for the wire layout with two trailing pad bytes. The superclass
 * receives the plugin id, the SYNC major opcode, the SyncInitialize minor opcode and the sequence
 * number. createRealRequest then wraps this raw object together with the client in a
 * SyncInitializeRequest, and traceExtensionRequestData writes the two versions into protocol debug
 * output.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncInitializeRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSyncInitializeRequest extends RawExtensionRequest<SyncOpCode> {
    /**
     * Tagged as the X protocol's unsigned 8-bit type, so only 0..255 fits on the wire even though
     * Java holds it in an int.
     */
    @CARD8
    @AUTO_CACHE
    public final int majorVersion;

    @CARD8
    @AUTO_CACHE
    public final int minorVersion;

    // Two bytes of wire padding after the version fields.
    @PAD8(2)
    private static final int pad = 0;

    /**
     * Both versions are stored exactly as given, with no range check here.
     */
    public RawSyncInitializeRequest(int pluginId, long sequenceNumber, int majorVersion, int minorVersion) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncInitialize, sequenceNumber);
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass's own comparison must succeed before the two version numbers are looked
        // at.
        if (!super.equals(o)) return false;

        RawSyncInitializeRequest that = (RawSyncInitializeRequest) o;
        return majorVersion == that.majorVersion && minorVersion == that.minorVersion;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With super hash h, major 1 and minor 2 this gives 31*h+1, then 31*(31*h+1)+2 = 961*h+33;
        // int overflow just wraps.
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        return result;
    }

    @NotNull
    @Override
    public SyncInitializeRequest createRealRequest(Client c) {
        return new SyncInitializeRequest(c, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {

        // Both versions are written in decimal, major first, under fixed labels.
        protocolDebugBuilder.decimal("major-version", majorVersion);
        protocolDebugBuilder.decimal("minor-version", minorVersion);
    }
}
