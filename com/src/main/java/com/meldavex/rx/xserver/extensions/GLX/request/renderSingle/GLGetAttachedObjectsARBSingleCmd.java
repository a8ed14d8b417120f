/*
 * Returns the objects attached to a container in reply to a GLX single request: the attached count
 * is queried first, then the names are fetched into a buffer sized from it and the client's limit,
 * and the reply carries the count, first name and array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetAttachedObjectsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetAttachedObjectsARB;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetAttachedObjectsARBSingleCmd extends
        GLXRenderSingleRequest<RawGLsop_GetAttachedObjectsARB> {

    public GLGetAttachedObjectsARBSingleCmd(Client client,
            RawGLsop_GetAttachedObjectsARB r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
            throws ErrorException {
        IGLRender gl = glXContext.getGL();

        int client_index = getClientIndex();
        int[] attached = new int[1];
        gl.glGetObjectParameterivARB(raw.data.container, GLConstants.GL_OBJECT_ATTACHED_OBJECTS.getValue(), attached);
        // Buffer size is the smaller of the client's limit and the attached count, floored at zero
        // so a negative value never reaches the array allocation; e.g. maxcount 10 with 3 attached
        // gives 3, and maxcount -2 gives 0.
        int maxcnt = Math.max(0, Math.min(raw.data.maxcount, attached[0]));
        int[] count = new int[1];
        int[] objects = new int[maxcnt];

        gl.glGetAttachedObjectsARB(raw.data.container, maxcnt, count, objects);

        // With an empty buffer the single value falls back to 0, while count[0] is passed on as
        // the renderer set it.
        return new RawGLGetAttachedObjectsReply(client_index, sequenceNumber,
                new RawGLXNewSingleInteger(count[0], objects.length > 0 ? objects[0] : 0, objects));
    }
}
