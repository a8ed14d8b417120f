/*
 * Handles a client's request to change the cursor and event mask of a pointer grab that the client
 * already holds. The constructor wraps the raw fields in protocol datatypes. runRequest validates
 * all three fields before it reads any server state, so a bad cursor, mask or timestamp raises an
 * error even when nothing would change. It then returns without error unless the pointer is
 * grabbed by this client and the stamp is neither later than the current server time nor earlier
 * than the grab time. Only then does it update the grab's cursor and event mask and post the new
 * cursor.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawChangeActivePointerGrabRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.SETofPOINTER_EVENT;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChangeActivePointerGrabRequest extends Request<RawChangeActivePointerGrabRequest> {

    @NotNull
    private final CURSOR cursorID;
    @NotNull
    private final TIMESTAMP timestamp;
    @NotNull
    private final SETofPOINTER_EVENT eventMask;

    public ChangeActivePointerGrabRequest(Client client, @NotNull RawChangeActivePointerGrabRequest r) {
        super(client, r);
        // The cursor is the only field built as optional; the timestamp and mask take no such
        // flag.
        cursorID = new CURSOR(this, r.cursorID, Optional.ISOPTIONAL);
        timestamp = new TIMESTAMP(this, r.timestamp);
        eventMask = new SETofPOINTER_EVENT(this, r.eventMask);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Validate parameters
        CursorResource cursor = cursorID.validate();
        Set<Event> mask = eventMask.validate();
        TimeStamp stamp = timestamp.validate();
        // Processing
        DeviceInt pointer = client.getXserver().getGlobals().getInputInfo().getPointer();
        // A request from a client that does not own the grab is ignored rather than reported as an
        // error.
        if (!pointer.isGrabbedByClient(client))
            return;

        // ignore stamps later than the current server time
        if (stamp.compareRelativeTo(client.getXserver().getGlobals().getCurrentTime()) == 1)
            return;
        // ignore stamps earlier than the grab time
        if (stamp.compareRelativeTo(pointer.getGrabTime()) == -1)
            return;

        // Control gets here only when the comparisons returned neither 1 nor -1, so a stamp equal
        // to the current time or to the grab time is accepted.
        Grab grab = pointer.getGrab();
        // The assert depends on isGrabbedByClient having been true, which implies the pointer has
        // a grab.
        assert grab != null;
        grab.setCursor(cursor);
        grab.getEventMask().update(mask);
        // This runs after setCursor, so the posted cursor is the one just stored in the grab.
        client.getXserver().getGlobals().getInputInfo().postNewCursor();
    }

}
