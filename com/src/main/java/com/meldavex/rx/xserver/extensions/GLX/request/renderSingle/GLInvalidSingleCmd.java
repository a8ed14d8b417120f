/*
 * Stands in for a render-single request that was decoded as invalid: it records the request's
 * opcode and, when run, raises a GLXBadRenderRequest error carrying that code instead of returning
 * any reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_InvalidSingleRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLInvalidSingleCmd extends GLXRenderSingleRequest<RawGLsop_InvalidSingleRequest> {
    private final int code;

    public GLInvalidSingleCmd(Client client, @NotNull RawGLsop_InvalidSingleRequest cmd) {
        super(client, cmd);
        // The code is the opcode enum's ordinal, so reordering that enum's constants changes the
        // value reported with the error.
        this.code = cmd.getOpcode().ordinal();
    }

    @Override
    public RawReply run(GLXContext glXContext) throws ErrorException {
        throw new ErrorException("Render request contains invalid parameter", ErrorCode.GLXBadRenderRequest, code);
    }
}
