/*
 * Creates a GLX context from an FBConfig and an attribute list. The screen is range-checked first,
 * then the FBConfig. The attributes are checked against the client's GLX extensions for indirect
 * mode, and the optional share context must be on the same screen. The new context is registered
 * as a resource and then given the attribute list.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateContextAttribsARBRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.FBCONFIG;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.LISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;

import org.jetbrains.annotations.NotNull;

public class GLXCreateContextAttribsARBRequest extends ExtensionRequest<GLXOpCode, RawGLXCreateContextAttribsARBRequest> {
    /**
     * The same object as raw, kept here to read the fields used below.
     */
    private final RawGLXCreateContextAttribsARBRequest r;

    public GLXCreateContextAttribsARBRequest(Client client, @NotNull RawGLXCreateContextAttribsARBRequest r) {
        super(client, r);
        this.r = r;
    }

    @Override
    public void runRequest() throws ErrorException {
        // Valid screens run from 0 to getNumScreens()-1; with 2 screens, 2 fails. This path
        // reports GLXBadFBConfig, not BadValue.
        if (raw.screen < 0 || raw.screen >= client.getXserver().getGlobals().getScreenManager().getNumScreens())
            throw new ErrorException("Invalid screen", ErrorCode.GLXBadFBConfig, raw.screen);
        var fbConfig = new FBCONFIG(this, r.fbid);
        var config = fbConfig.validate();
        var attribs = new LISTofATTRIBUTE_PAIR(this, r.attribs);

        GLXClient glXclient = (GLXClient) getClient().getGlxClient();
        // Relies on the client already having GLX state; with assertions disabled, a null here
        // fails at the next line.
        assert glXclient != null;
        // The new context id is passed along, presumably for the error value reported when an
        // attribute is rejected.
        LISTofATTRIBUTE_PAIR.validateIndirectMode(attribs.getData(), glXclient.getGlxExtensions(), r.cid.xid);

        GLX_CONTEXT cid = new GLX_CONTEXT(this, r.cid);
        GLX_CONTEXT sid = new GLX_CONTEXT(this, r.sid);
        // A share id of 0 means no sharing; any other id must resolve to an existing context.
        GLXContext share = sid.getValue() != 0 ? sid.lookupContext() : null;
        // A share context on another screen is rejected with BadMatch, reporting the share
        // context's screen.
        if (share != null && share.getScreenNum() != raw.screen) {
            throw new ErrorException("Screen mismatch", ErrorCode.BadMatch, share.getScreenNum());
        }
        // The context takes its surface attributes from the validated FBConfig; direct is true for
        // any nonzero byte.
        GLXContext c = new GLXContext(
                cid.getContextID(),
                config.getAttributes(),
                raw.screen,
                share,
                r.direct != 0,
                client);
        c.addToResource();
        // Runs after the resource is added, so a failure here leaves the context already
        // registered.
        c.setContextAttribs(attribs);
    }
}
