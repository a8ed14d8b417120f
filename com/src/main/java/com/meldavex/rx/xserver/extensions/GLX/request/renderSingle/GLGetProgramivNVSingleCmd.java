/*
 * Answers a GLX single request for an integer property of an NV program identified by id. run
 * looks up the element count for the requested pname in GLConstants, has the context's GL renderer
 * write the value into a one-element array, and builds a reply from that count, the first value
 * and the array. A second constructor adapts a vendor-private-with-reply request into the same
 * decoded operation, keeping its opcode, minor opcode, tag and payload.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramivNVReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramivNV;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramivNVSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramivNV> {

    public GLGetProgramivNVSingleCmd(Client client, RawGLsop_GetProgramivNV cmd) {
        super(client, cmd);
    }

    public GLGetProgramivNVSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client,
                r.getOpcode(),
                r.getMinorOpcode(),
                new RawGLsop_GetProgramivNV(r.clientIndex, r.sequenceNumber, r.tag, r.getProgramivNV));
    }

    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {

        IGLRender gl = glXContext.getGL();

        int thisClientNumber = getClientIndex();

        // The count given to the reply depends on pname; the buffer below is always one int long.
        int no = GLConstants.findSize(raw.data.pname);
        int[] params = new int[1];
        gl.glGetProgramivNV(raw.data.id, raw.data.pname, params);
        // The first value and the whole array both go into the single-integer payload along with
        // the looked-up count.
        return new RawGLGetProgramivNVReply(thisClientNumber, sequenceNumber, new RawGLXNewSingleInteger(no, params[0],
                params));
    }
}
