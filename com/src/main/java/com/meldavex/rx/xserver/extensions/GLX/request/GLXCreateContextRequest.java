/*
 * Handles the core GLX create-context request from a visual ID. runRequest checks the screen
 * number, then glxPreCreateContext validates the new id, resolves the optional share context and
 * finds the visual's GLX configuration. Only after all of that succeeds is the context added as a
 * resource, so any earlier failure registers nothing. equals and hashCode compare the decoded
 * fields on top of the superclass.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateContextRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.VisualID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.GLXVisualManager;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXVisualConfig;
import com.meldavex.rx.xserver.protocol.datatypes.BOOL;
import com.meldavex.rx.xserver.protocol.datatypes.VISUALID;

import org.jetbrains.annotations.NotNull;

/*
 * Creates a new GLX context.
 */
public class GLXCreateContextRequest extends ExtensionRequest<GLXOpCode, RawGLXCreateContextRequest> {
    @NotNull private final GLX_CONTEXT cid;
    @NotNull private final GLX_CONTEXT sid;
    @NotNull private final VISUALID vid;
    @NotNull private final BOOL direct;

    public GLXCreateContextRequest(Client client, @NotNull RawGLXCreateContextRequest r) {
        super(client, r);
        direct = new BOOL(this, r.direct);
        cid = new GLX_CONTEXT(this, raw.cid);
        sid = new GLX_CONTEXT(this, raw.sid);
        vid = new VISUALID(this, raw.vid);
    }

    /**
     * Builds the context without registering it, so callers decide when it becomes a resource.
     */
    private @NotNull GLXContext glxPreCreateContext() throws ErrorException {
        // The requested id must be free and legal for this client before anything else is looked
        // up.
        assertLegalNewResource(cid.getValue());
        GLXContext share;
        // A share id of 0 means no sharing; otherwise the id must name an existing context, or
        // validate() throws.
        if (sid.getContextID().value() != 0)
            share = sid.validate();
        else
            share = null;

        GLXVisualManager visManager = GLXVisualManager.findVisualManager(client.getXserver(), raw.screen);
        VisualID visid = vid.getVisualID();
        GLXVisualConfig config;
        GLXSurfaceAttributes attr;
        // The visual needs a GLX config and that config needs surface attributes; if either is
        // missing, the request fails with BadValue carrying the visual id.
        if ((config = visManager.glXGetGLXVisConfigFromVID(visid)) != null && (attr = config.getAttr()) != null) {

            return  new GLXContext(
                    cid.getContextID(),
                    attr,
                    raw.screen,
                    share,
                    direct.validate(),
                    client);
        } else {
            throw new ErrorException("no GLX support for this visual", ErrorCode.BadValue, visid.value());
        }
    }

    @Override
    public void runRequest() throws ErrorException {
        // Unlike the ARB path, an out-of-range screen is reported as BadValue; the check must come
        // first because the visual manager lookup below is keyed by screen.
        if (raw.screen < 0 || raw.screen >= client.getXserver().getGlobals().getScreenManager().getNumScreens())
            throw new ErrorException("Invalid screen number", ErrorCode.BadValue, raw.screen);
        GLXContext cx = glxPreCreateContext();
        cx.addToResource();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the decoded cid, sid, vid and direct values on top of super.equals.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        GLXCreateContextRequest that = (GLXCreateContextRequest) o;
        return cid.equals(that.cid) && direct.equals(that.direct) && sid.equals(that.sid) && vid.equals(that.vid);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, mixed with the usual factor of 31, so equal
        // requests hash alike.
        int result = super.hashCode();
        result = 31 * result + cid.hashCode();
        result = 31 * result + sid.hashCode();
        result = 31 * result + vid.hashCode();
        result = 31 * result + direct.hashCode();
        return result;
    }
}
