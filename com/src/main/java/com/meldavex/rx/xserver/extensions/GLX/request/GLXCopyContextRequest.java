/*
 * Copies state between two GLX contexts after checking them. Both context ids are resolved first.
 * The destination must not be current. A nonzero context tag must map to the source context. The
 * copy is then delegated to the indirect-mode implementation, but only when the mask selects at
 * least one attribute group.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCopyContextRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/*
 * The X server must validate the contexts and determine whether or not they are compatible for the
 * purpose of copying state attributes.
 */
public class GLXCopyContextRequest extends ExtensionRequest<GLXOpCode, RawGLXCopyContextRequest> {
    @NotNull private final GLX_CONTEXT sid;
    @NotNull private final GLX_CONTEXT did;

    public GLXCopyContextRequest(Client client, @NotNull RawGLXCopyContextRequest r) {
        super(client, r);
        sid = new GLX_CONTEXT(this, raw.sid);
        did = new GLX_CONTEXT(this, raw.did);
    }

    @Override
    public void runRequest() throws ErrorException {
        var src = sid.validate();
        var dst =did.validate();
        // Copying into a context that is current is rejected with BadMatch, before the tag is
        // checked.
        if (dst.isCurrent())
            throw new ErrorException("dst context (" + did + ") can't be current", ErrorCode.BadMatch);

        // A tag of 0 skips the check. Any other tag must resolve to a context of this client, or
        // GLXBadContextTag is raised, and that context must be the source itself, or BadMatch is
        // raised.
        if (raw.tag != 0) {
            GLXClient glXclient = (GLXClient) client.getGlxClient();
            var context = glXclient.getContextFromTag(raw.tag);
            if (context == null)
                throw new ErrorException("Invalid context tag", ErrorCode.GLXBadContextTag, raw.tag);
            if (context != src)
                throw new ErrorException("", ErrorCode.BadMatch);
        }

        Mask mask = new Mask(raw.bits);
        // If the mask has no bits set, nothing is copied and the request succeeds without calling
        // the implementation.
        if (mask.ones() != 0) {
            var impl = GLXExtension.findGLX(client.getXserver()).getIndirectModeImpl();
            // Destination comes first and source second, and the raw bits are passed through
            // unchanged.
            impl.getDDglX().copyContext(dst, src, raw.bits);
        }
    }
}
