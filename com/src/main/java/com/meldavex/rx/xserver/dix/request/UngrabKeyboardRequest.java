/*
 * Releases the keyboard's active grab for the calling client, after checking the request timestamp
 * against both the current server time and the time the grab began.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawUngrabKeyboardRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import org.jetbrains.annotations.NotNull;

public class UngrabKeyboardRequest extends Request<RawUngrabKeyboardRequest>
{
	@NotNull
	private final TIMESTAMP time;

	public UngrabKeyboardRequest(final Client client, @NotNull final RawUngrabKeyboardRequest r)
	{
		super(client, r);
		this.time = new TIMESTAMP(this, r.ungrabTime);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		final TimeStamp stamp = this.time.validate();
		final TimeStamp serverTime = this.client.getXserver().getGlobals().getCurrentTime();

		final DeviceInt keyboard = this.getClient().getXserver().getGlobals().getInputInfo().getKeyboard();
		// All three checks must pass: the grab is held by this client, the stamp does not compare
		// as 1 against server time, and it does not compare as -1 against the grab time; otherwise
		// nothing happens and no error is raised.
		if (keyboard.isGrabbedByClient(this.client) &&
		    (stamp.compareRelativeTo(serverTime) != 1) &&
		    (stamp.compareRelativeTo(keyboard.getGrabTime()) != -1)) { keyboard.deactivateGrab(); }
	}
}
