/*
 * Represents the SYNC ListSystemCounters request, which has no fields of its own beyond what the
 * superclass receives: the plugin id, the SYNC opcode, the SyncListSystemCounters minor opcode and
 * the sequence number. createRealRequest pairs it with the client in a
 * SyncListSystemCountersRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.sync;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.sync.request.SyncListSystemCountersRequest;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSyncListSystemCountersRequest extends RawExtensionRequest<SyncOpCode> {
    public RawSyncListSystemCountersRequest(int pluginId, long sequenceNumber) {
        super(pluginId, OpCode.SYNC, SyncOpCode.SyncListSystemCounters, sequenceNumber);
    }

    @NotNull
    @Override
    public SyncListSystemCountersRequest createRealRequest(Client c) {
        return new SyncListSystemCountersRequest(c, this);
    }

    /**
     * Overridden to report this request as a query.
     */
    @Override
    public boolean isQuery() {
        return true;
    }

    /**
     * Left empty because the request has no data of its own to trace.
     */
    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    }
}
