/*
 * Holds a decoded GLX GetDrawableAttributes request for one drawable, marks it as a query and
 * converts it into the single non-direct request class.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXGetDrawableAttributesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLXGetDrawableAttributesRequest extends RawExtensionRequest<GLXOpCode>
{
    /**
     * The field is not annotated non-null, yet traceExtensionRequestData dereferences it without a
     * check.
     */
    public final RawGLX_DRAWABLE glXdraw;

    /**
     * The class does not override equals or hashCode, so glXdraw plays no part in them; only the
     * superclass definitions apply.
     */
    public RawGLXGetDrawableAttributesRequest(int clientIndex, long sequenceNumber, RawGLX_DRAWABLE glXdraw)
    {
        super(clientIndex, OpCode.GLX, GLXOpCode.GLX_GetDrawableAttributes, sequenceNumber);
        this.glXdraw = glXdraw;
    }

    @Override
    @NotNull
    public GLXGetDrawableAttributesRequest createRealRequest(Client client)
    {
        // No direct-mode branch exists here; the same class is built in every mode.
        return new GLXGetDrawableAttributesRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
    {
        glXdraw.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean isQuery()
    {
        // Like GetFBConfigs and GetVisualConfigs, this request reports itself as a query.
        return true;
    }
}
