/*
 * Base for GLX requests that name a drawable: at construction it wraps the raw request's glXDraw
 * value in a GLX_DRAWABLE, so subclasses can resolve it with validate() in runRequest.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXAttributesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_DRAWABLE;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public abstract class GLXAttributesRequest<E extends RawGLXAttributesRequest> extends ExtensionRequest<GLXOpCode, E> {
    /**
     * Built from raw.glXDraw in the constructor; it stays unchecked until a subclass calls
     * validate().
     */
    @NotNull protected final GLX_DRAWABLE glXdraw;

    protected GLXAttributesRequest(Client client, OpCode opcode, GLXOpCode minorOpcode, @NotNull E rawRequest) {
        super(client, opcode, minorOpcode, rawRequest);
        glXdraw = new GLX_DRAWABLE(this, raw.glXDraw);
    }

}
