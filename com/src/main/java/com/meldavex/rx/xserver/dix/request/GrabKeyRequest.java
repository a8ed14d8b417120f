/*
 * Validates a GrabKey request and records a passive key grab on the grab window. The constructor
 * only wraps the raw key, window and modifier fields in protocol datatype objects. runRequest
 * validates them along with the owner-events flag and both grab modes. It then builds a KeyGrab
 * owned by this client, triggered by the modifier set plus key code, and tied to the window's grab
 * manager and the core keyboard's integer id. Finally it asks the window to add the grab to its
 * list. Success sends no reply; only a refusal from the list is reported, as BadAccess.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawGrabKeyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.grab.passive.KeyGrab;
import com.meldavex.rx.xserver.dix.grab.passive.PassiveTrigger;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.GRABMODE;
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.SETofKEYMASK;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Handles GrabKey by adding a passive key grab to the window; AnyKey (0) grabs every key.
 * BadAccess when another client holds a grab on the same key and modifiers.
 */
public class GrabKeyRequest extends Request<RawGrabKeyRequest>
{
	@NotNull
	private final KEYCODE key;

	@NotNull
	private final WINDOW grabWindow;

	@NotNull
	private final SETofKEYMASK modifiers;

	public GrabKeyRequest(final Client client, @NotNull final RawGrabKeyRequest r)
	{
		super(client, r);
		// Only this wrapper is built with Optional.ISOPTIONAL, so its validation treats the key
		// field as optional while the window and modifiers are required.
		this.key = new KEYCODE(this, r.key, Optional.ISOPTIONAL);
		this.grabWindow = new WINDOW(this, r.grabWindow);
		this.modifiers = new SETofKEYMASK(this, r.modifiers);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		// Fields are validated in this order, and the first one that fails throws ErrorException.
		// That decides which error the client sees, and no grab is built.
		final Window window = this.grabWindow.validate();
		final Set<ModifierKeyOrButton> vModifiers = this.modifiers.validate();
		final KeyCode vKey = this.key.validate();
		final boolean ownerEvents = isValidBoolean(raw.ownerEvents);
		// The mode wrappers are created here, not in the constructor, because they are not kept as
		// fields.
		final GrabMode pointerMode = new GRABMODE(this, raw.pointerMode).validate();
		final GrabMode keyboardMode = new GRABMODE(this, raw.keyboardMode).validate();

		// The grab records the keyboard device's integer id from the server's input info. Its
		// trigger comes from keyFactory, so grabs differing in key or modifier set are distinct
		// triggers.
		final IPassiveGrab grab = new KeyGrab(this.client,
		                                      window.getGrabManager(),
		                                      PassiveTrigger.keyFactory(vModifiers, vKey),
		                                      ownerEvents,
		                                      pointerMode,
		                                      keyboardMode,
		                                      this.getClient().getXserver().getGlobals().getInputInfo().getKeyboard().getIntegerID(),
		                                      false);
		// A false return from the window's list is the only path to BadAccess; a true return ends
		// the request with no reply.
		if (!window.addPassiveGrabToList(grab))
		{
			throw new ErrorException("The key is already grabbed by another client", ErrorCode.BadAccess);
		}
	}
}
