/*
 * Answers a motion-history query. It validates the window and the start and stop times, then
 * fetches the pointer motion recorded between them. Points outside the window's area, border
 * included, are dropped. Each remaining point is sent relative to the window's origin.
 * deleteEventsOutsideWindow removes entries from the list that getMotion returned, so that list
 * has to accept removal.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMECOORD;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetMotionEventsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetMotionEventsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.TimeCoord;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GetMotionEventsRequest extends Request<RawGetMotionEventsRequest> {
    @NotNull private final WINDOW windowID;
    @NotNull private final TIMESTAMP startTime;
    @NotNull private final TIMESTAMP stopTime;

    public GetMotionEventsRequest(Client client,@NotNull RawGetMotionEventsRequest r) {
        super(client,r);
        windowID = new WINDOW(this, r.windowID);
        startTime = new TIMESTAMP(this, r.startTime);
        stopTime = new TIMESTAMP(this, r.stopTime);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The window is validated before the two times, so a bad window is reported ahead of a bad
        // timestamp.
        Window window = windowID.validate();
        TimeStamp start = startTime.validate();
        TimeStamp stop = stopTime.validate();
        IRawReply reply = construct(this,start,stop,window);
        sendReply(reply);
    }

    public @NotNull static RawGetMotionEventsReply construct(@NotNull Request request,TimeStamp start, TimeStamp stop, @NotNull Window window) {
        PointerDevice pointer = request.getClient().getXserver().getGlobals().getInputInfo().getPointer();
        List<TimeCoord> events = pointer.getValuator().getMotion(start,stop);
        // Filtering runs before the shift to window-relative coordinates because the region test
        // uses the points' stored coordinates.
        deleteEventsOutsideWindow(window, events);
        RawTIMECOORD[] rawEvents = new RawTIMECOORD[events.size()];
        int rawIndex = 0;
        int windowX = window.getX();
        int windowY = window.getY();
        for (TimeCoord tc : events) {
            // A point at (110, 55) with the window at (100, 50) is sent as (10, 5). Casting to
            // short keeps only the low 16 bits of each difference.
            rawEvents[rawIndex++] = new RawTIMECOORD(tc.getTime().getTimestamp(), (short)(tc.getX() - windowX), (short)(tc.getY() - windowY));
        }
        return new RawGetMotionEventsReply(request.getClientIndex(), request.getSequenceNumber(), rawEvents.length, rawEvents);
    }

    /**
     * Removes, through the iterator, every point that the window's effective border region does
     * not contain. An empty list stays empty.
     */
    protected static void deleteEventsOutsideWindow(@NotNull Window window, @NotNull List<TimeCoord> events) {
        // Events on the window's border count as inside the window.
        Region areaIncludingBorder = window.getEffectiveBorder();

        Iterator<TimeCoord> iter = events.iterator();
        while (iter.hasNext()) {
            TimeCoord tc = iter.next();
            if (!areaIncludingBorder.containsPoint(tc.getX(), tc.getY())) {
                iter.remove();
            }
        }
    }
}
