/*
 * Unmaps a single validated window through Window.unmapWindow.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawUnmapWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class UnmapWindowRequest extends Request<RawUnmapWindowRequest>
{
	@NotNull
	private final WINDOW wid;

	public UnmapWindowRequest(final Client client, @NotNull final RawUnmapWindowRequest r)
	{
		super(client, r);
		this.wid = new WINDOW(this, r.wid);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		final Window window = this.wid.validate();
		// The root window is never unmapped: a request naming it is accepted and ignored rather
		// than raising an error, and the root's mapped state stays as it was.
		if (!window.isRoot()) { window.unmapWindow(); }
	}
}
