/*
 * Handles GrabKeyboard. It validates the grab window, grab time, owner-events flag and both modes,
 * then builds a Grab owned by this client's XID. The Grab selects only KeyPress and KeyRelease and
 * has no confine window or cursor. DeviceGrabProposal offers the Grab to the core keyboard, and
 * the GrabReplyStatus from attemptGrab goes back in the reply. A validation error throws before
 * any grab is proposed, so no reply is sent then.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawGrabKeyboardReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabKeyboardRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.dix.grab.device.DeviceGrabProposal;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.datatypes.GRABMODE;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * Actively grabs the core keyboard for this client; key events go to the grab window. The reply
 * carries the grab status.
 */
public class GrabKeyboardRequest extends Request<RawGrabKeyboardRequest>
{
	@NotNull
	private final WINDOW grabWindow;

	public GrabKeyboardRequest(final Client client, @NotNull final RawGrabKeyboardRequest r)
	{
		super(client, r);
		this.grabWindow = new WINDOW(this, r.grabWindow);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		final Window pWin = grabWindow.validate();
		final TimeStamp time = new TIMESTAMP(this, raw.grabTime).validate();
		final boolean ownerEvents = isValidBoolean(raw.ownerEvents);
		final GrabMode pointerMode = new GRABMODE(this, raw.pointerMode).validate();
		final GrabMode keyboardMode = new GRABMODE(this, raw.keyboardMode).validate();

		// The Grab constructor takes keyboardMode before pointerMode, the reverse of the local
		// order above; swapping them would exchange the two modes. The two nulls are the confine
		// window and cursor, which a keyboard grab does not use.
		final Grab grab = new Grab(new XID(client.getClientAsMask()), pWin, ownerEvents, keyboardMode, pointerMode,
				null, null, new WindowEventRegistrations(EnumSet.of(Event.KeyPress, Event.KeyRelease)), false);
		final GrabReplyStatus status = new DeviceGrabProposal(client,
				client.getXserver().getGlobals().getInputInfo().getKeyboard(), grab, time).attemptGrab();

		// The status byte is the enum's ordinal. The order of GrabReplyStatus constants therefore
		// fixes the wire value, and reordering them changes what clients receive.
		sendReply(new RawGrabKeyboardReply(client.getClientIndex(), raw.sequenceNumber, (byte) status.ordinal()));
	}
}
