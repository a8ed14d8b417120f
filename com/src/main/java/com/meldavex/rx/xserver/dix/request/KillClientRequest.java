/*
 * Kills a client, or with resource ID zero closes down retained resources. A non-zero ID names the
 * owning client by the index inside it. That client must exist and actually hold the ID.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawKillClientRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

/**
 * Destroys a client's resources.
 */
public class KillClientRequest extends Request<RawKillClientRequest>
{
    public KillClientRequest( Client aClient, @NotNull RawKillClientRequest aRawKillClientPacket )
    {
        super(aClient, aRawKillClientPacket);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // Zero names no resource here and selects the retained-resources path instead.
        if (raw.resourceID == 0 )
        {
            client.getXserver().getClientManager().closeDownRetainedResources();
        }
        else
        {
            // The client index is extracted from the resource ID, and an unknown index ends the
            // request with BadValue.
            int clientID = Resource.getClientIndex(raw.resourceID);
            Client clientToKill = client.getXserver().getGlobals().getClientManager().getClient( clientID );
            if (clientToKill == null)
            {
                 throw new ErrorException("This resource ID does not identify an existing client",
                                          ErrorCode.BadValue,
                                          raw.resourceID );
            }
            // If the ID is still a legal new ID for that client, it names no existing resource, so
            // it also ends the request with BadValue.
            if (clientToKill.getResourceManager().isLegalNewID( raw.resourceID ))
            {
                throw new ErrorException("This resource ID does not identify an existing resource",
                                         ErrorCode.BadValue,
                                         raw.resourceID);
            }
            if (!clientToKill.isInternalClient())
            {
                clientToKill.closeDownClient();
            }
            else
            {
                // An internal client is closed only when it is the client reported by the local
                // IME data collector; any other internal client is left running.
                if(clientToKill.getClientIndex() == client.getXserver().getGlobals().getLocalImeDataCollector().getImeClientIndex())
                {
                    clientToKill.closeDownClient();
                }
            }
        }
    }
}
