package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawConvertSelectionRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.selection.Selection;
import com.meldavex.rx.xserver.dix.selection.SelectionManager;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.SelectionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.SelectionRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/**
 * Ask for a converted selection data to be sent to the requestor.
 * The clipboard manager gets the first chance to handle the request.
 * Otherwise, if the selection is owned by a client, an event will be sent to the selection owner.
 * If nobody handles it, a failure notification is sent back to the requestor.
 */
public class ConvertSelectionRequest extends Request<RawConvertSelectionRequest> {
    @NotNull
    private final WINDOW requestor;
    @NotNull
    private final ATOM selection;
    @NotNull
    private final ATOM target;
    @NotNull
    private final ATOM property;
    @NotNull
    private final TIMESTAMP timestamp;

    public ConvertSelectionRequest(final Client iClient, @NotNull final RawConvertSelectionRequest iRawRequest) {
        super(iClient, iRawRequest);

        requestor = new WINDOW(this, iRawRequest.window);
        selection = new ATOM(this, iRawRequest.selection, Optional.NOTOPTIONAL);
        target = new ATOM(this, iRawRequest.target, Optional.NOTOPTIONAL);
        // The property is optional, so vProperty may be null, while selection and target must be
        // real atoms.
        property = new ATOM(this, iRawRequest.property, Optional.ISOPTIONAL);
        timestamp = new TIMESTAMP(this, iRawRequest.timestamp);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Every argument is validated before anyone sees the request, so a bad argument raises an
        // error and neither the clipboard manager nor the owner is involved.
        Window vRequestor = requestor.validate();
        Atom vSelection = selection.validateNotOptional();
        Atom vTarget = target.validateNotOptional();
        Atom vProperty = property.validate();
        timestamp.validate();
        final SelectionManager vSelectionManager = client.getXserver().getGlobals().getSelectionManager();
        final Selection vSelectionObj = vSelectionManager.findSelection(vSelection);
        // A null owner window skips the owner step and falls through to the failure notification.
        final Window ownerWindow = Selection.owningWindow(vSelectionObj);

        //**-----------------------------------------------------------------------------------------------------------
        // Let the clipboard manager intercept the request first.
        //**-----------------------------------------------------------------------------------------------------------
        final boolean selectionHandled = client.getXserver().getClipboardManager()
            .checkSelection(client, vSelection, vTarget, vProperty, vRequestor, timestamp);
        // The clipboard manager takes precedence even over a client that owns the selection.
        if( selectionHandled ) {
            return;
        }

        //**-----------------------------------------------------------------------------------------------------------
        // Check for a window owning the selection.
        // If the event could be delivered to the owning client, we are done.
        //**-----------------------------------------------------------------------------------------------------------
        if( ownerWindow != null ) {
            XEvent event = new SelectionRequestEvent(timestamp.getValue(), ownerWindow.getXID(), vRequestor.getXID(),
                vSelection, vTarget, vProperty
            );
            EventDeliveryData data = new EventDeliveryData(event);
            // The event goes to the client that owns the selection, which may differ from the
            // requesting client.
            final Client ownerClient = vSelectionObj.getClient();
        // The event is sent to the owning client, not through the owning window's event registrations.
            if( ownerClient.tryClientEvents(data, WindowEventRegistrations.NO_REGISTRATIONS, null) != 0 ) {
                // A non-zero result means the owner received the event; zero falls through to the
                // failure notification.
                return;
            }
        }

        //**-----------------------------------------------------------------------------------------------------------
        // If the selection is not owned by a client, and the clipboard is not handling, send back a failure response.
        //**-----------------------------------------------------------------------------------------------------------
        // Sending null as the output property tells the requestor to fail.
        final Atom none = null;
        // The notification echoes the request's timestamp, requestor, selection and target, so the
        // requestor can match it to its request.
        XEvent event = new SelectionNotifyEvent(timestamp.getValue(), vRequestor.getXID(), vSelection, vTarget, none);
        EventDeliveryData data = new EventDeliveryData(event);
        // The result is ignored because there is no further fallback after this point.
        client.tryClientEvents(data, WindowEventRegistrations.NO_REGISTRATIONS, null);
    }
}
