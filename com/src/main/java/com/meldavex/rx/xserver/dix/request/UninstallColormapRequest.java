/*
 * Uninstalls a colormap from the screen it belongs to once its id validates; an invalid id ends
 * the request with the ErrorException from validate.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawUninstallColormapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

public final class UninstallColormapRequest extends Request<RawUninstallColormapRequest>
{
	@NotNull private final COLORMAP colormapID;

	public UninstallColormapRequest(final Client client, @NotNull final RawUninstallColormapRequest r)
	{
		super(client, r);
		this.colormapID = new COLORMAP(this, r.colormap);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		final Colormap cmap = this.colormapID.validate();
		// A screen's default colormap stays installed, so asking to uninstall it succeeds without
		// doing anything.
		if (!cmap.isScreenDefault())
		{
			cmap.getScreen().uninstallColormap(cmap);
		}
	}
}
