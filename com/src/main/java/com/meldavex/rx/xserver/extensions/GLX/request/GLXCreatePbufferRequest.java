/*
 * Creates a GLX pbuffer drawable. Wrappers for the config id, the pbuffer id and the attribute
 * list are built at construction. runRequest validates in a fixed order before the new pbuffer is
 * registered: screen, then attributes against the client's GLX extensions, then config
 * compatibility.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreatePbufferRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.FBCONFIG;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_PBUFFER;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.LISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPbuffer;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class GLXCreatePbufferRequest extends GLXScreenRequest<RawGLXCreatePbufferRequest> {
    @NotNull
    private final FBCONFIG fbid;
    @NotNull
    private final GLX_PBUFFER pbid;
    @NotNull
    private final LISTofATTRIBUTE_PAIR attrs;

    public GLXCreatePbufferRequest(Client client, @NotNull RawGLXCreatePbufferRequest r) {
        this(client, r.getOpcode(), r.getMinorOpcode() , r);
    }

    private GLXCreatePbufferRequest(Client client, OpCode opcode, GLXOpCode minorOpCode, @NotNull RawGLXCreatePbufferRequest r) {
        super(client, opcode, minorOpCode, r);
        this.fbid = new FBCONFIG(this, r.data.fbid);
        this.pbid = new GLX_PBUFFER(this, r.data.pbid);
        this.attrs = new LISTofATTRIBUTE_PAIR(this, r.data.attrs);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The screen is checked first, so a bad screen is reported before any attribute or config
        // error.
        validateScreen();
        // The cast assumes the connection's GLX client object is a GLXClient; the assert fires
        // only when assertions are enabled.
        GLXClient glxClient = (GLXClient) getClient().getGlxClient();
        assert glxClient != null;
        // The attribute pairs are checked against the extensions this client has enabled, together
        // with the requested pbuffer id.
        LISTofATTRIBUTE_PAIR.validateIndirectMode(attrs.getData(),glxClient.getGlxExtensions(),pbid.getValue());
        GLXFBConfig config = fbid.validate();
        // The config must support pbuffer drawables; otherwise BadMatch is raised with the config
        // id appended to the message.
        if (config.isCompatible(GLXDrawableType.GLXPBUFFER)) {
            GLXPbuffer glXPbuf = new GLXPbuffer(client, pbid.getPbufferID(),config);
            // Attributes are set before addToResource, so the pbuffer is already configured when
            // it becomes visible as a resource.
            glXPbuf.setAttribs(attrs.getData());
            glXPbuf.addToResource();
        } else {
            throw new ErrorException("FBConfig is incompatible"+ fbid.getValue(), ErrorCode.BadMatch);

        }
    }
}
