/*
 * Handles a key-ungrab request: the constructor wraps the raw key, window and modifier fields in
 * protocol datatypes, and runRequest validates them. It then asks the window to drop a matching
 * passive grab. To do that it builds a KeyGrab shaped like the one that would have been set, tied
 * to the server keyboard's integer id, and passes it to Window.unGrab, which does the matching.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawUngrabKeyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.grab.passive.KeyGrab;
import com.meldavex.rx.xserver.dix.grab.passive.PassiveTrigger;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.datatypes.KEYCODE;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.SETofKEYMASK;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class UngrabKeyRequest extends Request<RawUngrabKeyRequest>
{
	@NotNull
	private final KEYCODE key;

	@NotNull
	private final WINDOW grabWindow;

	@NotNull
	private final SETofKEYMASK modifiers;

	public UngrabKeyRequest(final Client client, @NotNull final RawUngrabKeyRequest r)
	{
		super(client, r);
		// The key is wrapped with Optional.ISOPTIONAL, a flag the window and modifier wrappers are
		// not given.
		this.key = new KEYCODE(this, r.key, Optional.ISOPTIONAL);
		this.grabWindow = new WINDOW(this, r.grabWindow);
		this.modifiers = new SETofKEYMASK(this, r.modifiers);
	}

	@SuppressWarnings({"UnusedAssignment", "UnusedDeclaration"})
	@Override
	public void runRequest() throws ErrorException
	{
		// Validation runs window, then modifiers, then key, so when more than one is invalid the
		// ErrorException thrown comes from the earliest of them and nothing is ungrabbed.
		final Window window = this.grabWindow.validate();
		@SuppressWarnings("UnusedDeclaration") final Set<ModifierKeyOrButton> vModifiers = this.modifiers.validate();
		final KeyCode vKey = this.key.validate();

		// Describe the grab to remove so the window can match it against its passive grabs
		final IPassiveGrab grab = new KeyGrab(this.client,
		                                      window.getGrabManager(),
		                                      PassiveTrigger.keyFactory(vModifiers, vKey),
		                                      false,
		                                      null,
		                                      null,
		                                      this.getClient().getXserver().getGlobals().getInputInfo().getKeyboard().getIntegerID(),
		                                      false);
		window.unGrab(grab);
	}
}
