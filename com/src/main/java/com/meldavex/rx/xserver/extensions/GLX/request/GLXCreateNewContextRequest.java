/*
 * Handles the GLX CreateNewContext request: it checks the screen index and render type, resolves
 * the frame-buffer config and an optional share context, then builds a GLXContext and registers it
 * as a resource. The request can arrive in a dedicated raw form or inside a
 * vendor-private-with-reply wrapper. Both public constructors funnel into one private constructor,
 * so runRequest always reads the same raw shape.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateNewContextRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.FBCONFIG;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class GLXCreateNewContextRequest extends ExtensionRequest<GLXOpCode, RawGLXCreateNewContextRequest> {
    /**
     * Kept here as well as in the superclass because runRequest reads its data fields directly.
     */
    private final RawGLXCreateNewContextRequest r;


    public GLXCreateNewContextRequest(Client client, @NotNull RawGLXCreateNewContextRequest r) {
        this(client, r.getOpcode(), r.getMinorOpcode(), r);
    }

    /**
     * Vendor-private path: the client index, sequence number and createNewContext payload are
     * copied into a new dedicated raw request, so later code cannot tell the two entry forms
     * apart.
     */
    public GLXCreateNewContextRequest(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        this(client, r.getOpcode(), r.getMinorOpcode(),
            new RawGLXCreateNewContextRequest(r.clientIndex, r.sequenceNumber, r.createNewContext));
    }

    private GLXCreateNewContextRequest(Client client, OpCode opcode, GLXOpCode minorOpCode, @NotNull RawGLXCreateNewContextRequest r) {
        super(client, opcode, minorOpCode, r);
        this.r = r;
    }

    @Override
    public void runRequest() throws ErrorException {
        FBCONFIG fbConfig;
        GLXFBConfig glXFBConfig;
        GLX_CONTEXT cid,sid;
        GLXContext share,context;
        // The valid range is [0, numScreens): with 2 screens, 0 and 1 pass, while 2 or -1 raise
        // BadValue carrying the rejected number.
        if (r.data.screen < 0 || r.data.screen >= client.getXserver().getGlobals().getScreenManager().getNumScreens())
            throw new ErrorException("Invalid screen", ErrorCode.BadValue, r.data.screen);
        // accepted render types: RGBA, color index, RGBA float
        if (r.data.type!=32788&&r.data.type!=32789&&r.data.type!=8377)
            throw new ErrorException("Invalid type", ErrorCode.BadValue, r.data.type);
        fbConfig = new FBCONFIG(this, r.data.frameBufferID);
        glXFBConfig = fbConfig.validate();
        cid = new GLX_CONTEXT(this,r.data.contextID);
        sid = new GLX_CONTEXT(this,r.data.sid);
        // A share id of 0 means no sharing, so share stays null; any nonzero id is looked up as an
        // existing context.
        share = (sid.getValue()!=0)?sid.lookupContext():null;
        // Any nonzero direct byte counts as true.
        context = new GLXContext(
                cid.getContextID(), glXFBConfig.getAttributes(), r.data.screen, share, r.data.direct!=0,client );
        // Every check above runs before this line, so a failed request registers nothing.
        context.addToResource();

    }
}
