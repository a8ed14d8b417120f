/*
 * Serves as the common base for RandR request handlers. It names the RandR extension, chooses the
 * error for unsupported requests and gives subclasses access to the server's RandR extension
 * instance. Subclasses supply runRequest and read their decoded fields from raw.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.randr.RandRExtension;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;

import org.jetbrains.annotations.NotNull;

public abstract class RRExtensionRequest<E extends RawExtensionRequest<RandROpCode>>
    extends ExtensionRequest<RandROpCode, E>
{
    public RRExtensionRequest( final Client client, @NotNull final E rawRequest )
    {
        super( client, rawRequest );
    }

    @Override
    public String getExtensionName()
    {
        return ExtensionDefinition.RandR.name;
    }

    @Override
    @NotNull
    protected ErrorCode getUnsupportedRequestError()
    {
        // Requests without a handler are answered with BadImplementation.
        return ErrorCode.BadImplementation;
    }

    @NotNull
    protected RandRExtension getExtension()
    {
        // Looks up the extension through the client's server on every call rather than caching it.
        return client.getXserver().getExtensionManager().getRAndRExtension();
    }
}
