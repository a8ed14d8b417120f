/*
 * Base for the Sync extension's request handlers: it fixes the opcode type to SyncOpCode, names
 * the extension as Sync, supplies BadRequest as its unsupported-request error, and gives
 * subclasses the server's Sync extension instance.
 */
package com.meldavex.rx.xserver.extensions.sync.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.sync.SyncExtension;

import org.jetbrains.annotations.NotNull;

public abstract class SyncExtensionRequest<E extends RawExtensionRequest<SyncOpCode>>
    extends ExtensionRequest<SyncOpCode, E>
{
    public SyncExtensionRequest(Client client, @NotNull final E rawRequest)
    {
        super(client, rawRequest);
    }

    @Override
    public String getExtensionName()
    {
        return ExtensionDefinition.Sync.name;
    }

    @Override
    @NotNull
    protected ErrorCode getUnsupportedRequestError()
    {
        return ErrorCode.BadRequest;
    }

    /**
     * Looks the extension up through the client's server and extension manager on each call; the
     * assert checks for null only when the JVM runs with assertions enabled.
     */
    @NotNull
    protected SyncExtension getExtension()
    {
        SyncExtension ext = client.getXserver().getExtensionManager().getSyncExtension();
        assert ext != null;
        return ext;
    }
}
