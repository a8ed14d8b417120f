/*
 * Unmaps the children of a validated window by delegating to Window.unmapSubwindows.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawUnmapSubwindowsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class UnmapSubwindowsRequest extends Request<RawUnmapSubwindowsRequest>
{
	@NotNull
	private final WINDOW wid;

	public UnmapSubwindowsRequest(final Client client, @NotNull final RawUnmapSubwindowsRequest rusr)
	{
		super(client, rusr);
		this.wid = new WINDOW(this, rusr.wid);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		// Unlike the unmap-window request, this makes no root check and passes on any window that
		// validates. An invalid id stops here with the ErrorException from validate.
		final Window window = this.wid.validate();
		window.unmapSubwindows();
	}
}
