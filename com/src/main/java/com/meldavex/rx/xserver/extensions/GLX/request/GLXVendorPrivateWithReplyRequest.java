/*
 * Dispatches a GLX vendor-private-with-reply request to a handler chosen by its vendor opcode.
 * runRequest reads the opcode from the raw request and builds one nested Request from the same
 * client and raw data. It runs that request and, for three opcodes, then sends a fixed-size reply
 * itself. Codes with no opcode, and opcodes with no case here, end in a
 * GLXUnsupportedPrivateRequest error carrying the raw vendor code.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXVendorPrivateWithReplyReply;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLAreProgramsResidentNVSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLAreTexturesResidentSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLCheckFramebufferStatusSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGenBuffersSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGenFramebuffersSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGenProgramsARBSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGenRenderbuffersSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGenTexturesSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetBufferParameterivSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetBufferSubDataSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetFramebufferAttachmentParameterivSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramEnvParameterdvSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramEnvParameterfvSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramLocalParameterdvSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramLocalParameterfvSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramNamedParameterdvNVSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramNamedParameterfvNVSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramStringARBSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramStringNVSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramivARBSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramivNVSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetProgramivSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetRenderbufferParameterivSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetShaderivSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetTrackMatrixNVSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetVertexAttribdvSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetVertexAttribfvSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetVertexAttribivSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsBufferSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsFramebufferSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsProgramARBSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsProgramSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsRenderbufferSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsShaderSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLIsTextureSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLMapBufferSingleCmd;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps no state of its own; runRequest works only from the inherited client, raw request and
 * sequenceNumber.
 */
public class GLXVendorPrivateWithReplyRequest extends ExtensionRequest<GLXOpCode, RawGLXVendorPrivateWithReplyRequest> {
    /**
     * Only hands the client and raw request to the superclass; the vendor opcode is not looked at
     * until runRequest.
     */
    public GLXVendorPrivateWithReplyRequest(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Assigned on every switch branch that does not throw, so it is always set before
        // req.runRequest() is reached.
        Request req;
        // True only for the three create/change cases below; it decides whether this method sends
        // its own reply after the nested request has run.
        boolean needsReply = false;
        // getOpCode maps the raw vendor code to a GLXVendorOpCode; a null result means the code
        // has no entry at all.
        GLXVendorOpCode vendorOpCode = raw.vpCode.getOpCode();
        // Rejecting null before the switch matters because a Java switch on a null enum throws
        // NullPointerException rather than an X error; the raw vendor code is the error value, so
        // the client sees which code was refused.
        if (vendorOpCode == null) {
            throw new ErrorException("Vendor-specific request is not supported",
                    ErrorCode.GLXUnsupportedPrivateRequest, raw.vpCode.vendorCode);
        }
        // Checked only when Java assertions are enabled; with them off, an opcode whose hasReply
        // is false still reaches the switch and is handled like any other.
        assert vendorOpCode.hasReply;
        // Each case builds one handler class from the same client and raw request, so every
        // handler receives the whole vendor-private request rather than a pre-parsed part of it.
        switch(vendorOpCode) {
            case AreTexturesResident: req = new GLAreTexturesResidentSingleCmd(client, raw); break;
            case GenTextures: req = new GLGenTexturesSingleCmd(client, raw); break;
            case IsTexturesResident: req = new GLIsTextureSingleCmd(client, raw); break;
            case IsRenderBuffer: req = new GLIsRenderbufferSingleCmd(client, raw); break;
            case GenRenderBuffers: req = new GLGenRenderbuffersSingleCmd(client, raw); break;
            case GetRenderBufferParameteriv: req = new GLGetRenderbufferParameterivSingleCmd(client, raw); break;
            case IsFrameBuffer: req = new GLIsFramebufferSingleCmd(client, raw); break;
            case GenFrameBuffers: req = new GLGenFramebuffersSingleCmd(client, raw); break;
            case CheckFrameBufferStatus: req = new GLCheckFramebufferStatusSingleCmd(client, raw); break;
            case GetFrameBufferAttachmentParameteriv: req = new GLGetFramebufferAttachmentParameterivSingleCmd(client, raw); break;

            // These cases build GLX request classes instead of GL SingleCmd handlers, passing them
            // the vendor-private raw request.
            case QueryContextInfoEXT: req = new GLXQueryContextRequest(client, raw); break;
            case ImportContextEXT: req = new GLXImportContextRequest(client, raw); break;
            case MakeCurrentReadfSGI: req = new GLXMakeContextCurrentRequest(client, raw); break;
            case GetFBConfigs: req = new GLXGetFBConfigsRequest(client, raw); break;

            // For this case and the next two, needsReply is set so that this method sends a reply
            // once the nested request has finished.
            case CreateContextWithConfig:
                req = new GLXCreateNewContextRequest(client, raw);
                needsReply = true;
                break;
            case CreateGLXPixmapWithConfig:
                req = new GLXCreateGLXPixmapRequest(client, raw);
                needsReply = true;
                break;
            case ChangeDrawableAttributes:
                req = new GLXChangeDrawableAttributesRequest(client, raw);
                needsReply = true;
                break;
            case GetDrawableAttributes: req = new GLXGetDrawableAttributesRequest(client, raw); break;

            // From here to the default, every case builds a GL SingleCmd handler for buffer or
            // program queries, differing only in which class receives the raw request.
            case GenBuffersSUN: req = new GLGenBuffersSingleCmd(client, raw); break;
            case MapBufferSUN: req = new GLMapBufferSingleCmd(client, raw); break;
            case IsBufferSUN: req = new GLIsBufferSingleCmd(client, raw); break;
            case GetBufferSubDataSUN: req = new GLGetBufferSubDataSingleCmd(client, raw); break;
            case GetBufferParameterivSUN: req = new GLGetBufferParameterivSingleCmd(client, raw); break;

            case AreProgramsResidentNV: req = new GLAreProgramsResidentNVSingleCmd(client, raw); break;
            case GenPrograms: req = new GLGenProgramsARBSingleCmd(client, raw); break;
            case GetProgramEnvParameterfv: req = new GLGetProgramEnvParameterfvSingleCmd(client, raw); break;
            case GetProgramEnvParameterdv: req = new GLGetProgramEnvParameterdvSingleCmd(client, raw); break;
            case GetProgramivNV: req = new GLGetProgramivNVSingleCmd(client, raw); break;
            case GetProgramStringNV: req = new GLGetProgramStringNVSingleCmd(client, raw); break;
            case GetTrackMatrixNV: req = new GLGetTrackMatrixNVSingleCmd(client, raw); break;
            case GetVertexAttribdv: req = new GLGetVertexAttribdvSingleCmd(client, raw); break;
            case GetVertexAttribfv: req = new GLGetVertexAttribfvSingleCmd(client, raw); break;
            case GetVertexAttribiv: req = new GLGetVertexAttribivSingleCmd(client, raw); break;
            case IsProgram: req = new GLIsProgramARBSingleCmd(client, raw); break;
            case IsProgramNV: req = new GLIsProgramSingleCmd(client, raw); break;
            case GetProgramLocalParameterfv: req = new GLGetProgramLocalParameterfvSingleCmd(client, raw); break;
            case GetProgramLocalParameterdv: req = new GLGetProgramLocalParameterdvSingleCmd(client, raw); break;
            case GetProgramivARB: req = new GLGetProgramivARBSingleCmd(client, raw); break;
            case GetProgramiv: req = new GLGetProgramivSingleCmd(client, raw); break;
            case GetProgramString: req = new GLGetProgramStringARBSingleCmd(client, raw); break;
            case GetShaderiv: req = new GLGetShaderivSingleCmd(client, raw); break;
            case IsShader: req = new GLIsShaderSingleCmd(client, raw); break;
            case GetProgramNamedParameterfvNV: req = new GLGetProgramNamedParameterfvNVSingleCmd(client, raw); break;
            case GetProgramNamedParameterdvNV: req = new GLGetProgramNamedParameterdvNVSingleCmd(client, raw); break;

            // Reached by opcodes that getOpCode recognises but that have no case here; it raises
            // the same error code and value as the null check, so the client cannot tell the two
            // situations apart.
            default:
                throw new ErrorException("Vendor-specific request is not supported",
                        ErrorCode.GLXUnsupportedPrivateRequest, raw.vpCode.vendorCode);
        }

        // If the handler throws ErrorException, it propagates from here and the reply below is
        // never sent.
        req.runRequest();

        if (needsReply) {
            // Addressed by the client's index and this request's sequence number; the 28-byte body
            // is a fresh array at its default zero contents, so it carries nothing from the nested
            // request.
            IRawReply reply = new RawGLXVendorPrivateWithReplyReply(client.getClientIndex(), sequenceNumber, new byte[28]);
            sendReply(reply);
        }
    }
}
