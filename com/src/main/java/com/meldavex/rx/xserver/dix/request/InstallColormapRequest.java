/*
 * Installs a client-named colormap on its screen. The constructor wraps the raw identifier, and
 * running the request resolves it and passes the colormap to its screen as an explicit install.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawInstallColormapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.screen.InstalledColormapType;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.COLORMAP;

import org.jetbrains.annotations.NotNull;

/**
 * Install a colormap explicitly on the screen it belongs to.
 */
public final class InstallColormapRequest extends Request<RawInstallColormapRequest>
{
    @NotNull
    private final COLORMAP colormapID;

    public InstallColormapRequest(Client aClient, @NotNull RawInstallColormapRequest aPacket)
    {
        super(aClient, aPacket);

        colormapID = new COLORMAP(this, raw.colormapID);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // validate() turns the raw identifier into a live colormap or ends the request with an
        // ErrorException.
        Colormap cmap = colormapID.validate();
        // The target screen is read from the colormap itself, so the packet needs no screen or
        // window field.
        cmap.getScreen().installColormap(cmap, InstalledColormapType.Explicit);
    }
}
