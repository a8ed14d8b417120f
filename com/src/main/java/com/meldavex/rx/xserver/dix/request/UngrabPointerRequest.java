/*
 * Releases the pointer's active grab for the calling client, under the same timestamp rules as the
 * keyboard ungrab.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawUngrabPointerRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.PointerDevice;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.TIMESTAMP;

import org.jetbrains.annotations.NotNull;

public class UngrabPointerRequest extends Request<RawUngrabPointerRequest>
{
	@NotNull
	private final TIMESTAMP time;

	public UngrabPointerRequest(final Client client, @NotNull final RawUngrabPointerRequest r)
	{
		super(client, r);
		this.time = new TIMESTAMP(this, r.ungrabTime);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		final TimeStamp stamp = this.time.validate();
		final PointerDevice pointer = this.client.getXserver().getGlobals().getInputInfo().getPointer();
		// The grab is deactivated only if this client holds it and the stamp compares as neither 1
		// against current server time nor -1 against the grab time; a failed check is ignored
		// silently.
		if (pointer.isGrabbedByClient(this.client) &&
		    (stamp.compareRelativeTo(this.client.getXserver().getGlobals().getCurrentTime()) != 1) &&
		    (stamp.compareRelativeTo(pointer.getGrabTime()) != -1)) { pointer.deactivateGrab(); }
	}
}
