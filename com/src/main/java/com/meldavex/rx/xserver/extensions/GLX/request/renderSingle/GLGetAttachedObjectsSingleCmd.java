/*
 * Serves the same attached-objects query for its own request type: it reads the container's
 * attached count from the renderer, fetches up to that many names, bounded by the client's
 * maximum, and replies with the count, the first name and every fetched name.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetAttachedObjectsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetAttachedObject;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetAttachedObjectsSingleCmd extends
        GLXRenderSingleRequest<RawGLsop_GetAttachedObject> {

    public GLGetAttachedObjectsSingleCmd(Client client,
            RawGLsop_GetAttachedObject r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
            throws ErrorException {
        IGLRender gl = glXContext.getGL();

        int client_index = getClientIndex();
        int[] attached = new int[1];
        gl.glGetObjectParameterivARB(raw.data.container, GLConstants.GL_OBJECT_ATTACHED_OBJECTS.getValue(), attached);
        // Clamping to the range 0 to attached[0] keeps the allocation below valid; for maxcount 4
        // and 7 attached the buffer holds 4 names, and for a negative maxcount it is empty.
        int maxcnt = Math.max(0, Math.min(raw.data.maxcount, attached[0]));
        int[] count = new int[1];

        int[] obj = new int[maxcnt];

        gl.glGetAttachedObjectsARB(raw.data.container, maxcnt, count, obj);

        // obj[0] is read only when the buffer has room; otherwise 0 is sent as the single value.
        return new RawGLGetAttachedObjectsReply(client_index, sequenceNumber,
                new RawGLXNewSingleInteger(count[0], obj.length > 0 ? obj[0] : 0, obj));
    }
}
