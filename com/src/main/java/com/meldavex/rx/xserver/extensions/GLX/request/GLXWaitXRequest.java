/*
 * Handles GLX WaitX with the same check as WaitGL: the context named by the request's tag is
 * resolved through getContextFromTag, and only a context bound to a window has that window looked
 * up.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXWaitXRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_DRAWABLE;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;

import org.jetbrains.annotations.NotNull;

public class GLXWaitXRequest extends GLXTaggedRequest<RawGLXWaitXRequest> {
    public GLXWaitXRequest(Client client, @NotNull RawGLXWaitXRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        GLXContext context = getContextFromTag();

        /* When the context is current to a window, that window must
         * still exist
         */
        if (context.getDrawType() == GLXDrawableType.WINDOW) {
            GLXDrawableID glXDrawID = context.getDID();
            // If the lookup finds nothing, GLXBadCurrentWindow is raised with the drawable ID's
            // value; pixmaps and other non-window types pass without any lookup.
            Object glXDraw = GLX_DRAWABLE.lookupGLXDrawable(client, glXDrawID);
            if (glXDraw == null) {
                throw new ErrorException("Bad current window", ErrorCode.GLXBadCurrentWindow, glXDrawID.value());
            }
        }

        // nothing else to do
    }
}
