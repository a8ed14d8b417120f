/*
 * Hands the requesting client's index to the session's server grab manager, which performs the
 * grab.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of the _GrabServer_ request.
 */
public class GrabServerRequest extends SessionRequest<RawGrabServerRequest>
{
    public GrabServerRequest( final SessionClient aClient, @NotNull final RawGrabServerRequest aX11RequestPacket )
    {
        super(aClient, aX11RequestPacket);
    }

    /**
     * The raw packet carries no fields that this method reads, and it sends no reply here.
     */
    @Override
    public void runRequest() throws ErrorException
    {
        client.getServerGrabManager().grab(client.getClientIndex());
    }
}
