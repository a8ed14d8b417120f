/*
 * Handles GrabPointer. The constructor wraps the raw grab window, event mask, confine window and
 * cursor. runRequest validates them together with both modes, the owner-events flag and the grab
 * time. It then builds a Grab owned by this client's XID that carries the confine window, cursor
 * and the validated pointer events. DeviceGrabProposal offers the Grab to the core pointer, and
 * the reply carries attemptGrab's status as a byte. Any validation failure throws ErrorException
 * before a grab is proposed.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWindowNone;
import com.meldavex.rx.xserver.clientconnector.reply.RawGrabPointerReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabPointerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.dix.grab.device.DeviceGrabProposal;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.GRABMODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.SETofPOINTER_EVENT;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOWEnum;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Actively grabs the core pointer for this client, optionally confining it to a window and
 * showing a cursor. The reply carries the grab status.
 */
public class GrabPointerRequest extends Request<RawGrabPointerRequest>
{
	@NotNull
	private final WINDOW grabWindow;
	@NotNull
	private final SETofPOINTER_EVENT eventMask;
	@NotNull
	private final WINDOWEnum<RawWindowNone> confineTo;
	@NotNull
	private final CURSOR cursor;

	public GrabPointerRequest(final Client client, @NotNull final RawGrabPointerRequest r)
	{
		super(client, r);
		this.grabWindow = new WINDOW(this, r.grabWindow);
		this.eventMask = new SETofPOINTER_EVENT(this, r.eventMask);
		// A WINDOWEnum over RawWindowNone, so the raw confine value may name either a window or
		// the None alternative rather than only a window.
		this.confineTo = new WINDOWEnum<>(this, r.confineWindow, RawWindowNone.class);
		// The cursor is built as optional, unlike the grab window, which must always validate to a
		// Window.
		this.cursor = new CURSOR(this, r.cursor, Optional.ISOPTIONAL);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		// The first failing validation in this sequence determines the error returned. For
		// example, a bad window is reported even if the cursor is also bad.
		final Window pWin = grabWindow.validate();
		final Set<Event> events = eventMask.validate();
		final GrabMode pointerMode = new GRABMODE(this, raw.pointerMode).validate();
		final GrabMode keyboardMode = new GRABMODE(this, raw.keyboardMode).validate();
		final boolean ownerEvents = isValidBoolean(raw.ownerEvents);
		final Window pConfineTo = confineTo.validateGetWindow();
		final CursorResource pCursor = cursor.validate();
		final TimeStamp time = new TIMESTAMP(this, raw.grabTime).validate();

		// As in the keyboard grab, keyboardMode precedes pointerMode in the Grab constructor. The
		// event registrations hold exactly the set decoded from the client's mask.
		final Grab grab = new Grab(new XID(client.getClientAsMask()), pWin, ownerEvents, keyboardMode, pointerMode,
				pConfineTo, pCursor, new WindowEventRegistrations(events), false);
		// The grab targets the core pointer device; the keyboard grab request uses getKeyboard()
		// in the same place.
		final GrabReplyStatus status = new DeviceGrabProposal(client,
				client.getXserver().getGlobals().getInputInfo().getPointer(), grab, time).attemptGrab();

		// The reply's status byte is GrabReplyStatus.ordinal(), so the enum order must match the
		// protocol status values.
		sendReply(new RawGrabPointerReply(client.getClientIndex(), raw.sequenceNumber, (byte) status.ordinal()));
	}
}
