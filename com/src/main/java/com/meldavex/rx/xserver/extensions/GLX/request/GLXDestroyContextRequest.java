/*
 * Destroys a GLX context by resolving its id to an existing context and freeing that context's XID
 * through the server's resource table.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyContextRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLXDestroyContextRequest extends ExtensionRequest <GLXOpCode, RawGLXDestroyContextRequest> {
    @NotNull
    private final GLX_CONTEXT cid;

    public GLXDestroyContextRequest(Client client, @NotNull RawGLXDestroyContextRequest r) {
        super(client, r);
        // The id wrapper is built at construction; the lookup happens only when runRequest runs.
        this.cid = new GLX_CONTEXT(this, r.cid);
    }

    @Override
    public void runRequest() throws ErrorException {
        GLXContext context;
        context = cid.validate();
        // The freed id is the XID of the context found by validate, not the raw id sent by the
        // client.
        ResourceUtil.freeResource(client.getXserver(), context.getXID());
    }

}
