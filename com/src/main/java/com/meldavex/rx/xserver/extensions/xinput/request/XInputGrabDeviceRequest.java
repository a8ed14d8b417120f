/*
 * Handles an active grab of one XInput device and replies with the outcome. runRequest validates
 * its inputs in a fixed order: device, window, timestamp, owner-events flag, then grab modes. It
 * builds a Grab owned by the client and hands it to DeviceGrabProposal, whose attemptGrab decides
 * the status. The ordinal of that status becomes the reply's status byte.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGrabDeviceReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGrabDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.dix.grab.device.DeviceGrabProposal;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.datatypes.GRABMODE;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class XInputGrabDeviceRequest extends ExtensionRequest<XInputOpCode, RawXInputGrabDeviceRequest> {

    @NotNull
    private final WINDOW wid;

    public XInputGrabDeviceRequest(Client client, @NotNull RawXInputGrabDeviceRequest rr) {
        super(client, rr);
        wid = new WINDOW(this, rr.wid);
    }

    @Override
    public void runRequest() throws ErrorException {
        DeviceInt d;
        Window pWin;
        TimeStamp time;
        boolean oDE;
        GrabMode kbdMode;
        GrabMode pointerMode;
        Set<Event> event_mask;
        RawXInputGrabDeviceReply reply;

        // The order of these validations decides which error the client sees when several fields
        // are bad.
        d = InputInfo.verifyDevice(client, raw.id);

        pWin = wid.validate();

        time = new TIMESTAMP(this, raw.timeStamp).validate();

        oDE = isValidBoolean(raw.ownerEvents);

        // Only the first entry of the event list is read, turned into a Mask and then into a set
        // of Event values. With no entries, the grab selects NO_EVENT_MASK.
        event_mask = raw.nevents > 0 ? Enumerations.toEnumSet(Event.class, new Mask(raw.events[0]).get()) : Event.NO_EVENT_MASK;
        // "this" mode applies to the grabbed device, "other" mode to the other core device
        if (d.getUse().isKeyboard()) {

            // For a keyboard, thisMode becomes the keyboard mode; for any other use the two are
            // swapped. So a pointer grab with thisMode async and otherMode sync yields pointerMode
            // async and kbdMode sync.
            kbdMode = new GRABMODE(this, raw.thisMode).validate();
            pointerMode = new GRABMODE(this, raw.otherMode).validate();

        } else {
            kbdMode = new GRABMODE(this, raw.otherMode).validate();
            pointerMode = new GRABMODE(this, raw.thisMode).validate();
        }

       // The owner XID is built from the client's mask, and the event set is wrapped in
       // WindowEventRegistrations. The two nulls and the trailing false are passed as given.
       Grab grab = new Grab(new XID(client.getClientAsMask()), pWin, oDE, kbdMode, pointerMode,
                null,  null, new WindowEventRegistrations(event_mask),
                false);

        DeviceGrabProposal deviceGrab = new DeviceGrabProposal(client, d, grab, time);
        GrabReplyStatus status = deviceGrab.attemptGrab();

        // The reply byte is the ordinal of GrabReplyStatus, so reordering that enum would change
        // the status codes sent to clients.
        reply = new RawXInputGrabDeviceReply(client.getClientIndex(), sequenceNumber, (byte) status.ordinal());

        sendReply(reply);
    }
}
