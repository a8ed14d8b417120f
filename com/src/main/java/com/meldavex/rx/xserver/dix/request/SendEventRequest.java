/*
 * Carries out a client's SendEvent request. It validates the raw fields and builds the event from
 * the raw event code and data. It then resolves the destination (the pointer window, the input
 * focus, or an explicit window) into a start window and an optional stop window, and delivers the
 * event using the client's event mask as the filter. With propagation, delivery climbs the
 * ancestor chain until a window takes it, the stop window or root is passed, or the filter
 * empties. getFocusWindow turns the keyboard focus spec into a window, and
 * validateClientMessageEvent checks the ClientMessage data format.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowEventDestination;
import com.meldavex.rx.xserver.clientconnector.request.RawSendEventRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.dix.xevent.SelectionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.datatypes.BOOL;
import com.meldavex.rx.xserver.protocol.datatypes.SETofEVENT;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles SendEvent requests from clients.
 */
public class SendEventRequest extends Request<RawSendEventRequest>
{
    /**
     * If true, propagate the event.
     */
    @NotNull
    private final BOOL propagate;

    /**
     * Destination window to which to send the event.
     */
    @NotNull
    private final WINDOWEnum destination;

    /**
     * Event mask.
     */
    @NotNull
    private final SETofEVENT events;

    /**
     * Create a request object.
     *
     * @param client  Client which is making the request.
     * @param r       Raw request data.
     */
    public SendEventRequest(final Client client, @NotNull final RawSendEventRequest r)
    {
        super(client, r);

        propagate = new BOOL(this, r.propagate);
        //noinspection unchecked
        destination = new WINDOWEnum<>(this, r.destination, RawWindowEventDestination.class);
        events = new SETofEVENT(this, r.events);
    }

    @Override
    public void runRequest()
        throws ErrorException
    {
        // Each validate call can throw, so field errors are reported in this order (propagate,
        // destination, mask) before the event code is looked at.
        final boolean vPropagate = propagate.validate();
        final Object vWindow = destination.validate();
        final Set<Event> vEventMask = events.validate();

        @SuppressWarnings("ConstantConditions")
        final Sprite sprite = client.getXserver().getSprite();

        final EventCode eventCode = Enumerations.verifyEnum(EventCode.class, raw.eventCode);
        final XEvent eventToSend = (eventCode == null)?null :
            eventCode.getXEvent(raw.eventDetail, raw.eventSequence, raw.getData(), client.isMsbByteOrder()
                , client.getXserver());
        // A null here covers two cases: an event code that verifyEnum rejects, and a code whose
        // getXEvent yields no event; both report BadValue with the raw code.
        if (eventToSend == null)
            throw new ErrorException("Invalid event code", ErrorCode.BadValue, raw.eventCode);

        if (eventCode == EventCode.ClientMessage)
            validateClientMessageEvent();

        final Window startWindow;
        final Window stopWindow;
        if (vWindow == RawWindowEventDestination.POINTERWINDOW)
        {
            stopWindow = null;

            // Sending to the pointer window needs a sprite window; without one the request fails
            // with BadWindow instead of being dropped.
            if (sprite.getWin() != null)
                startWindow = sprite.getWin();
            else
                throw new ErrorException("The pointer is not logically in any window", ErrorCode.BadWindow);
        }
        else if (vWindow == RawWindowEventDestination.INPUTFOCUS)
        {
            final Window focusWindow = getFocusWindow();
            // When getFocusWindow returns null (focus None, or PointerRoot with no sprite window),
            // the request ends quietly with no error.
            if (focusWindow == null)
                return; // No focus window, so nothing to deliver

            stopWindow = focusWindow;
            // When isParentOf holds for the focus window over the pointer window, delivery starts
            // at the pointer window and climbs, stopping at the focus window at the latest.
            startWindow = focusWindow.isParentOf(sprite.getWin())?sprite.getWin() : focusWindow;
        }
        else // Must be a window.
        {
            stopWindow = null;
            startWindow = (Window)vWindow;
        }

        if (eventToSend instanceof SelectionNotifyEvent)
        {
            // SelectionNotify is also handed to the clipboard manager with the resolved start
            // window before normal delivery.
            client.getXserver().getClipboardManager().handleSelectionNotify((SelectionNotifyEvent)eventToSend
                , startWindow);
        }

        // The client's event mask is the initial filter, and propagation may narrow it.
        EventDeliveryData data = new EventDeliveryData(eventToSend, new WindowEventRegistrations(vEventMask));

        if (vPropagate)
        {
            Window pWin = startWindow;
            while (true)
            {
                // A nonzero return from deliverEventsToWindow ends propagation at this window.
                if (pWin.deliverEventsToWindow(data, null) != 0)
                    break;
                // The stop window is checked only after trying delivery to it, so the focus window
                // itself still gets a chance.
                if (pWin == stopWindow)
                    break;

                final IWindowEventRegistrationsWriter temp = new WindowEventRegistrations(data.filter);
                // Masks remove bits cumulatively: each ancestor's do-not-propagate mask is removed
                // from what is left after the windows below it. Once nothing remains, no higher
                // window could match.
                temp.removeAll(pWin.getDontPropagateMask());
                data.filter = temp;
                if (data.filter.isEmpty())
                    break;

                pWin = pWin.getParent();
                if (pWin == null)
                    break;
            }
        }
        else
        {
            // Without propagation there is exactly one delivery attempt, and its result is
            // ignored.
            startWindow.deliverEventsToWindow(data, null);
        }
    }

    @Nullable
    private Window getFocusWindow()
    {
        final Sprite sprite = client.getXserver().getSprite();

        @SuppressWarnings("ConstantConditions")
        final FocusSpec focus = client.getXserver().getGlobals().getInputInfo().getKeyboard().getFocus().getFocusSpec();

        final Window result;
        if (focus.isNone())
        {
            result = null;
        }
        else if (focus.isPointerRoot())
        {
            // PointerRoot resolves to the root window of the screen holding the pointer's window.
            if (sprite.getWin() == null)
                result = null;
            else
                result = sprite.getWin().getScreen().getRootWindow();
        }
        else
            result = focus.getWindow();

        return result;
    }

    protected void validateClientMessageEvent()
        throws ErrorException
    {
        // For ClientMessage the detail byte is the data format. For example, 16 passes, while 12
        // raises BadValue unless the server permits X11R3 bugs.
        switch (raw.eventDetail)
        {
            case 8:
            case 16:
            case 32:
                // Valid
                break;

            default:
                if (!client.getXserver().isPermitX11R3Bugs())
                    throw new ErrorException("Invalid data format (allowed under X11R3 bugs)"
                        , ErrorCode.BadValue, raw.eventDetail);
        }
    }
}
