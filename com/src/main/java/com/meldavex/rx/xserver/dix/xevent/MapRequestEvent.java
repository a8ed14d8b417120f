/*
 * Carries a request to map a window under its parent. RequestEvent receives both XIDs, and
 * getRawEvent encodes them as a core MapRequest for one client, tagged with the send-event flag
 * and sequence number.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawMapRequestEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

public class MapRequestEvent extends RequestEvent {

    public MapRequestEvent(final XID parent, final XID window) {
        super(EventCode.MapRequest, parent, window);
    }

    @Override
    @NotNull
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        return new RawMapRequestEvent(targetClientIndex, isSendEvent(), seqNo,
                getRawParent(), getRawWindow());
    }
}
