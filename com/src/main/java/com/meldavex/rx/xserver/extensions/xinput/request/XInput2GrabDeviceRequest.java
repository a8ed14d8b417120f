/*
 * Performs an XInput2 active grab on one device for the requesting client. The window, timestamp,
 * optional cursor, device, owner-events flag and event mask are validated in that order, so the
 * first invalid field decides the error. The two grab modes are placed in the keyboard and pointer
 * slots according to the device's use. The event mask becomes a new registration set keyed by the
 * device ID. A Grab is then built and passed to DeviceGrabProposal, and the ordinal of its attempt
 * result becomes the reply status.
 */
package com.meldavex.rx.xserver.extensions.xinput.request;

import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GrabDeviceReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GrabDeviceRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.InputInfo;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.dix.grab.device.DeviceGrabProposal;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.events.IWindowEventRegistrationsWriter;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.GRABMODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XInput2GrabDeviceRequest extends ExtensionRequest<XInputOpCode, RawXInput2GrabDeviceRequest>
{
    @NotNull
    private final WINDOW wid;

    public XInput2GrabDeviceRequest(Client client, @NotNull RawXInput2GrabDeviceRequest rr)
    {
        super(client, rr);
        this.wid = new WINDOW(this, rr.grabWindow);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        Window pWin = wid.validate();
        TimeStamp stamp = new TIMESTAMP(this, raw.time).validate();
        // The cursor is marked optional, so None is accepted here.
        CursorResource cursor = new CURSOR(this, raw.cursor, Optional.ISOPTIONAL).validate();
        DeviceInt device = InputInfo.verifyXIv2Device(client, raw.deviceID);
        boolean isOwnerEvents = isValidBoolean(raw.ownerEvents);
        XInput2SelectEventsRequest.validateXI2EventMask(this.raw.mask);

        GrabMode kbdMode;
        GrabMode pointerMode;

        // grabMode always describes the grabbed device and pairedDeviceMode describes its partner.
        // For a keyboard device, grabMode therefore fills the keyboard slot.
        if(device.getUse().isKeyboard())
        {
            kbdMode = new GRABMODE(this, raw.grabMode).validate();
            pointerMode = new GRABMODE(this, raw.pairedDeviceMode).validate();
        }
        else    // Grabbing on a pointer.  If the device is not a master, then there won't be a paired keyboard.  But in this case, it won't matter which value is assigned to which control as keyboard will not be used.
        {
            kbdMode = new GRABMODE(this, raw.pairedDeviceMode).validate();
            pointerMode = new GRABMODE(this, raw.grabMode).validate();
        }

        // The new registration object holds only this grab's event mask, filed under the grabbed
        // device's ID, and is separate from the window's own selections.
        IWindowEventRegistrationsWriter registrations = new WindowEventRegistrations();

        registrations.xi2Update(device.getIntegerID(), this.raw.mask.toEnumSet(XInput2EventCode.class));
        Grab grab = new Grab(new XID(client.getClientAsMask()), pWin, isOwnerEvents, kbdMode, pointerMode, null, cursor, registrations, true);
        DeviceGrabProposal deviceGrab = new DeviceGrabProposal(client, device, grab, stamp);

        // Any conflict or timing outcome arrives as a status value rather than an exception, so a
        // failed grab still produces a reply.
        GrabReplyStatus status = deviceGrab.attemptGrab();
        // The status is sent as its enum ordinal, so the declaration order of the GrabReplyStatus
        // constants is the wire value, and reordering them would change what clients receive.
        RawXInput2GrabDeviceReply reply = new RawXInput2GrabDeviceReply(client.getClientIndex(), client.getSequence(), status.ordinal());

        this.sendReply(reply);
    }
}
