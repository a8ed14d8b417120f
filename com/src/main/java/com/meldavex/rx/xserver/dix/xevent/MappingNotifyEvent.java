/*
 * Announces a change to a keyboard or other input mapping. It keeps the mapping type, first
 * keycode and count, and compares by those plus the base event. sendToAllClients broadcasts it,
 * and getRawEvent encodes it separately for each client with that client's sequence number.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawMappingNotifyEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.structures.MappingType;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

public class MappingNotifyEvent extends XEvent {
    @NotNull
    private final MappingType request;
    private final int firstKeyCode;
    private final int count;

    public MappingNotifyEvent(@NotNull final MappingType request, final int firstKeyCode, final int count) {
        super(EventCode.MappingNotify);

        this.request = request;
        this.firstKeyCode = firstKeyCode;
        this.count = count;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final MappingNotifyEvent that = (MappingNotifyEvent) o;

        return count == that.count &&
               firstKeyCode == that.firstKeyCode &&
               request == that.request;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + request.hashCode();
        result = 31 * result + firstKeyCode;
        result = 31 * result + count;
        return result;
    }

    public void sendToAllClients(@NotNull final XServer server) {
        // One array is built and reused for every client, so each client receives this same event
        // instance.
        XEvent[] events = new XEvent[] { this };

        for (final Client client : server.getClientManager()) {
            // Closed connections and the server's own client are skipped; every other client in
            // the manager gets the event.
            if (client.isClientClosed() || client.isServerClient()) continue;

            client.writeEventsToClient(events);
        }
    }

    @NotNull
    @Override
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        // The wire type is the enum ordinal, so reordering MappingType changes what clients
        // receive. Keycode and count are sent only for Keyboard. For example, Keyboard with first
        // keycode 8 and count 248 sends 8 and 248, while any other type sends 0 and 0. The byte
        // cast keeps only the low 8 bits of the keycode.
        return new RawMappingNotifyEvent(targetClientIndex, isSendEvent(), seqNo, request.ordinal(),
                                         new RawKEYCODE((byte) (request == MappingType.Keyboard ? firstKeyCode : 0)),
                                         request == MappingType.Keyboard ? count : 0);
    }
}
