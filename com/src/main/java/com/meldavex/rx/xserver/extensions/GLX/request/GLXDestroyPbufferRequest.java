/*
 * Destroys a GLX pbuffer. The request can arrive either in its own raw form or inside a
 * vendor-private wrapper. Both public constructors reduce to one private constructor that wraps
 * the pbuffer id. runRequest resolves that id and frees the pbuffer's XID.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyPbufferRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_PBUFFER;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPbuffer;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class GLXDestroyPbufferRequest extends ExtensionRequest <GLXOpCode, RawGLXDestroyPbufferRequest> {
    @NotNull
    private final GLX_PBUFFER pbid;

    public GLXDestroyPbufferRequest(Client client, @NotNull RawGLXDestroyPbufferRequest r) {
        this(client, r.getOpcode(), r.getMinorOpcode() , r);
    }

    /**
     * Vendor-private path: the client index, sequence number and destroyPbuffer.pbid are copied
     * into a new dedicated raw request, so runRequest handles both forms the same way.
     */
    public GLXDestroyPbufferRequest(Client client, @NotNull RawGLXVendorPrivateRequest r) {
        this(client, r.getOpcode(), r.getMinorOpcode(),
                new RawGLXDestroyPbufferRequest(r.clientIndex, r.sequenceNumber, r.destroyPbuffer.pbid));
    }

    /**
     * Shared by both entry paths; the opcodes come from whichever raw request arrived, not from
     * the rebuilt one.
     */
    private GLXDestroyPbufferRequest(Client client, OpCode opcode, GLXOpCode minorOpCode, @NotNull RawGLXDestroyPbufferRequest r) {
        super(client, opcode, minorOpCode, r);
        this.pbid = new GLX_PBUFFER(this, r.pbid);
    }

    @Override
    public void runRequest() throws ErrorException {
        GLXPbuffer pbuf;
        pbuf = pbid.validate();
        // The validated pbuffer's XID is passed to freeResource, so a failed lookup frees nothing.
        ResourceUtil.freeResource(client.getXserver(), pbuf.getXID());
    }
}
