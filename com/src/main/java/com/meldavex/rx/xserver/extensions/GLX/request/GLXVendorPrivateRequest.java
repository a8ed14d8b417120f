/*
 * Handles GLX vendor-private requests that expect no reply by reading the vendor opcode from the
 * raw request and dispatching on it. Unknown codes and codes flagged as having a reply are
 * rejected first. Some codes are forwarded to existing single or render command objects that reuse
 * the same raw request. The remaining codes are handled here: each checks the named drawable or
 * the context looked up from the client's context tag. It then sets a swap-interval attribute,
 * rebuilds an SGIX pbuffer creation as a GLX 1.3 CreatePbuffer request, or queues texture
 * bind/release work on the client's GLX thread.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLXSwapIntervalEXTData;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_BindTexImageEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_ReleaseTexImageEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_AttributePair;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreatePbuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreatePbufferRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXVendorOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_DRAWABLE;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBindBufferRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLockArraysEXTRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUnlockArraysEXTRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLDeleteBuffersARBSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLDeleteProgramsSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLDeleteTexturesSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.runnables.BindTexImageEXT;
import com.meldavex.rx.xserver.extensions.GLX.runnables.GLXRunnable;
import com.meldavex.rx.xserver.extensions.GLX.runnables.ReleaseTexImageEXT;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPixmap;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindow;

import org.jetbrains.annotations.NotNull;

/**
 * Reply-less counterpart to the vendor-private-with-reply handler: any opcode whose hasReply is
 * set must be routed there instead.
 */
public class GLXVendorPrivateRequest extends ExtensionRequest<GLXOpCode, RawGLXVendorPrivateRequest>
{
    public GLXVendorPrivateRequest(@NotNull Client client, @NotNull RawGLXVendorPrivateRequest r) { super(client, r); }

    /**
     * Accepts the four fixed buffer names and any auxiliary buffer the context's surface
     * attributes allow, and throws BadValue carrying the buffer value otherwise.
     */
    @SuppressWarnings("DuplicateBranchesInSwitch")
    private void validateBuffer(@NotNull final GLXContext glXContext, int buffer) throws ErrorException
    {
        switch (buffer)
        {
        // front/back, left/right buffers
        case 8414:
        case 8415:
        case 8416:
        case 8417:
            return;
        default:
            // auxiliary buffers start at 8418
            int nAux;
            // Example with getAuxBuffers() == 2: 8418 and 8419 return, while 8420 falls through to
            // BadValue. With zero aux buffers, every value outside 8414..8417 is rejected.
            if (((nAux = glXContext.getSurfaceAttribs().getAuxBuffers()) > 0) && (buffer >= 8418))
                if (buffer < (8418 + nAux))
                    return;
            throw new ErrorException("Invalid buffer value", ErrorCode.BadValue, buffer);
        }
    }

    /**
     * Packs w*h 32-bit pixels into a tightly packed 3-bytes-per-pixel array and drops the top byte
     * of each int. src must hold at least w*h entries in row order.
     */
    private Object convert32to24(int[] src, int w, int h)
    {
        byte[] dst;
        int dststride, srcstride;
        // There is no row padding, so the output index advances only by 3 per pixel and the input
        // index by 1 per pixel.
        dst = new byte[w * h * 3];
        dststride = 0;
        srcstride = 0;
        while (h-- > 0)
        {
            int width = w;
            while (width-- > 0)
            {
                // For a pixel 0x00112233, the bytes written in order are 0x33, 0x22, 0x11: the
                // lowest byte lands first and bits 16..23 land last.
                dst[dststride + 2] = (byte) ((src[srcstride] & 0x00FF0000) >> 16);
                dst[dststride + 1] = (byte) ((src[srcstride] & 0x0000FF00) >> 8);
                dst[dststride] = (byte) (src[srcstride] & 0x000000FF);
                dststride += 3;
                srcstride++;
            }
        }
        return (dst);
    }

    /**
     * Runs the handler for the opcode, either directly or through a delegated command. Handlers
     * that queue GL work do so through runOnGLXThread rather than calling GL here.
     */
    @Override
    public void runRequest() throws ErrorException
    {
        final GLXVendorOpCode vendorOpCode = raw.vpCode.getOpCode();

        // A null opcode means the vendor code matched no known GLXVendorOpCode, so the client gets
        // the GLX unsupported-private-request error with the raw vendor code.
        if (vendorOpCode == null)
            throw new ErrorException("Vendor-specific request is not supported",
                    ErrorCode.GLXUnsupportedPrivateRequest, raw.vpCode.vendorCode);

        // Reaching here with a reply-bearing code is a dispatch error inside the server rather
        // than a client error, hence an unchecked exception instead of an X error.
        if (vendorOpCode.hasReply)
            throw new IllegalStateException("The vendor private op code " + vendorOpCode
                                            + " is defined to have a reply, but is not being handled by " +
                                            "GLXVendorPrivateWithReply");

        switch (vendorOpCode)
        {
        case DeleteProgramsARB:
        {
            new GLDeleteProgramsSingleCmd(client, raw).runRequest();
            break;
        }
        case SwapIntervalEXT: {
            final RawGLXSwapIntervalEXTData r = raw.swapInterval;
            // validate() resolves the client-supplied id to either a GLXWindow or a plain Window.
            // Any other drawable kind ends up rejected below as BadWindow.
            final GLX_DRAWABLE editor = new GLX_DRAWABLE(this, r.gid);

            @SuppressWarnings("UnusedAssignment") final Object glXDraw = editor.validate();
            final boolean[] wasCreated = new boolean[1];

            if (r.interval < 0)
                throw new ErrorException("glXSwapIntervalEXT: inter " + r.interval + " can't be < 0",
                                         ErrorCode.BadValue, r.interval);

            GLXWindow glXWin;
            if (glXDraw instanceof GLXWindow)
                glXWin = (GLXWindow) glXDraw;
            else if (glXDraw instanceof Window)
            {
                final Window window = (Window) glXDraw;
                // For a plain X window, findGLXWin looks up or creates the matching GLX window.
                // wasCreated receives whether one was created, but the flag is not read
                // afterwards.
                glXWin = GLXMakeCurrentRequest.findGLXWin(window, null, client, wasCreated);
            }
            else
                glXWin = null;

            if (glXWin == null)
                throw new ErrorException("glXSwapIntervalEXT: GLX drawable must be a visible type",
                                         ErrorCode.BadWindow, r.gid.id);

            // 8433: GLX_SWAP_INTERVAL_EXT
            glXWin.setAttribs(new int[]{8433, r.interval});

            break;
        }
        case CreatePBuffer: {
            // Two extra pairs are reserved for width and height. For example, 3 client pairs give
            // numAttributes 5 and an array of 10 ints: indices 0..5 hold the client pairs and 6..9
            // hold width and height.
            int numAttributes = raw.createPbufferSGIX.attrs.length + 2;
            int[] attributeData = new int[numAttributes << 1];
            int index = 0;

            for (final RawGL_AttributePair pair : raw.createPbufferSGIX.attrs)
            {
                attributeData[index++] = pair.name;
                attributeData[index++] = pair.value;
            }

            // 32833: GLX_PBUFFER_WIDTH, 32832: GLX_PBUFFER_HEIGHT
            attributeData[index++] = 32833;
            attributeData[index++] = raw.createPbufferSGIX.width;
            attributeData[index++] = 32832;
            attributeData[index] = raw.createPbufferSGIX.height;

            // The count passed is in pairs, not ints, matching the shift used to size
            // attributeData.
            RawLISTofATTRIBUTE_PAIR pairs = new RawLISTofATTRIBUTE_PAIR(numAttributes, attributeData);

            RawGL_CreatePbuffer data = new RawGL_CreatePbuffer(raw.createPbufferSGIX.fbid,
                                                               raw.createPbufferSGIX.pbid, pairs);
            // The client index and sequence number are copied from the original request so errors
            // raised by the GLX 1.3 handler are attributed to this request.
            RawGLXCreatePbufferRequest rawGLX13Request = new RawGLXCreatePbufferRequest(raw.clientIndex, raw.sequenceNumber,
                    raw.createPbufferSGIX.screen, data);
            GLXCreatePbufferRequest req = new GLXCreatePbufferRequest(client, rawGLX13Request);
            req.runRequest();
            break;
        }

        case DestroyPBuffer:
        {
            new GLXDestroyPbufferRequest(client, raw).runRequest();
            break;
        }

        // Unlike SwapIntervalEXT, which names a drawable, the SGI form acts on whatever drawable
        // is bound to the context identified by the request's tag.
        case SwapIntervalSGI: {
            if (raw.swapIntervalSGIX < 0)
                throw new ErrorException(vendorOpCode + ": interval " + raw.swapIntervalSGIX + " cannot be negative",
                                         ErrorCode.BadValue, raw.swapIntervalSGIX);

            final GLXClient glXClient = (GLXClient) client.getGlxClient();

            assert glXClient != null;

            final GLXContext glXContext = glXClient.getContextFromTag(raw.tag);

            if (glXContext == null)
                throw new ErrorException(vendorOpCode + ": no current context",
                                         ErrorCode.GLXBadContext, raw.tag);

            // The asserts only guard when assertions are enabled; a context reachable by tag is
            // expected to have a drawable attached.
            GLXDrawable foundOne = glXContext.getGLXDrawable();

            assert foundOne != null;

            // 8433: swap interval attribute
            foundOne.setAttribs(new int[]{8433, raw.swapIntervalSGIX});
            break;
        }

        // The render-style commands take the raw request and are run with the client and context
        // tag, while the single-style commands are constructed with the client and run directly.
        case BindBufferSUN: {
            new GLBindBufferRenderCmd(raw).run(client, raw.tag);

            break;
        }

        case DeleteBuffersSUN: {
            new GLDeleteBuffersARBSingleCmd(client, raw).runRequest();

            break;
        }

        case DeleteTextures:
        {
            new GLDeleteTexturesSingleCmd(client, raw).run();
            break;
        }

        case LockArrays:
        {
            new GLLockArraysEXTRenderCmd(raw).run(client, raw.tag);
            break;
        }

        case UnlockArrays:
        {
            new GLUnlockArraysEXTRenderCmd(raw).run(client, raw.tag);
            break;
        }

        case BindTexImageEXT:
        {
            final RawGLX_BindTexImageEXT bind = raw.bindTexImage;
            final GLX_DRAWABLE editor = new GLX_DRAWABLE(this, bind.drawable);
            // The validated object is cast straight to GLXDrawable here, unlike the
            // SwapIntervalEXT branch, which accepts plain windows as well.
            final Object glXDraw = editor.validate();
            GLXDrawable drawable = (GLXDrawable) glXDraw;

            // Only GLX pixmaps can be bound as textures; windows and pbuffers get GLXBadPixmap
            // with the requested id.
            if (drawable.getType() != GLXDrawableType.GLXPIXMAP)
                throw new ErrorException("Bad pixmap", ErrorCode.GLXBadPixmap, bind.drawable.id);

            // 8408: GLX_TEXTURE_FORMAT_NONE_EXT
            if (drawable.textureFormat == 8408)
                throw new ErrorException("Invalid texture format", ErrorCode.BadMatch, drawable.textureFormat);

            final int target;
            // Maps the drawable's target to GL_TEXTURE_1D, GL_TEXTURE_2D or GL_TEXTURE_RECTANGLE.
            // Any other value gives BadValue carrying the drawable id, not the target.
            switch (drawable.textureTarget)
            {
                case 8411:
                    target = GLConstants.GL_TEXTURE_1D.getValue();
                    break;
                case 8412:
                    target = GLConstants.GL_TEXTURE_2D.getValue();
                    break;
                case 8413:
                    target = GLConstants.GL_TEXTURE_RECTANGLE.getValue();
                    break;
                default:
                    throw new ErrorException("Invalid texture target", ErrorCode.BadValue, bind.drawable.id);
            }

            final GLXClient glXClient = (GLXClient) client.getGlxClient();

            assert glXClient != null;

            final GLXContext glXContext = glXClient.getContextFromTag(raw.tag);

            if (glXContext == null)
                throw new ErrorException(vendorOpCode + ": no current context",
                                         ErrorCode.GLXBadContext, raw.tag);

            // The buffer is checked after the context lookup because the allowed aux-buffer range
            // comes from that context's surface attributes.
            validateBuffer(glXContext, bind.buffer);

            // When the context is not current, the request passes validation but binds nothing and
            // leaves the pbuffer dirty flag untouched.
            if (glXContext.isCurrent())
            {
                final GLXDrawable currentDraw = glXContext.getGLXDrawable();

                assert currentDraw != null;

                final Pixmap pix = ((GLXPixmap)drawable).getPixmap();

                if (pix == null)
                    throw new ErrorException("Bad pixmap", ErrorCode.GLXBadPixmap, bind.drawable.id);

                final int width = pix.getWidth();
                final int height = pix.getHeight();
                final int format;
                final Object texdata;

                // The pre-render copy is built from the drawable currently bound to the context,
                // not from the pixmap being bound, and is handed to the GL-thread task together
                // with the texture data.
                final GLXRunnable preRender = currentDraw.buildPreRenderCopy(glXContext);

                // Depth 24 pixmaps are stored as 32-bit ints, so they are repacked to 3 bytes per
                // pixel and uploaded as GL_RGB. Every other depth passes the raw buffer object
                // unchanged as GL_RGBA.
                switch (pix.getDepth()) {
                    case 24:
                        format = GLConstants.GL_RGB.getValue();
                        texdata = convert32to24((int[]) pix.getDDXDrawable().getBuffer()
                                                    .getAccessor().getRawData(), width, height);
                        break;
                    default:
                        format = GLConstants.GL_RGBA.getValue();
                        texdata = pix.getDDXDrawable().getBuffer().getAccessor().getRawData();
                }

                // The GL work is queued on the client's GLX thread with the context's GLX
                // interface and GL handle; this method does not wait for it to finish.
                glXClient.runOnGLXThread(
                        new BindTexImageEXT(
                                glXContext.getIGLX(), glXContext.getGL(),
                                                    preRender, texdata, target, format,
                                                    width, height));

                // Marks the current drawable so its pbuffer contents are treated as changed after
                // the texture bind.
                currentDraw.setPbufferIsDirty();
            }

            break;
        }

        // Runs the same pixmap, context and buffer checks as BindTexImageEXT, but reads no texture
        // format or target and queues the release whether or not the context is current.
        case ReleaseTexImageEXT:
        {
            final RawGLX_ReleaseTexImageEXT release = raw.releaseTexImage;
            final GLX_DRAWABLE editor = new GLX_DRAWABLE(this, release.drawable);
            final Object glXDraw = editor.validate();
            GLXDrawable drawable = (GLXDrawable) glXDraw;

            if (drawable.getType() != GLXDrawableType.GLXPIXMAP)
                throw new ErrorException("Bad pixmap", ErrorCode.GLXBadPixmap, release.drawable.id);

            final GLXClient glXClient = (GLXClient) client.getGlxClient();

            assert glXClient != null;

            final GLXContext glXContext = glXClient.getContextFromTag(raw.tag);

            if (glXContext == null)
                throw new ErrorException(vendorOpCode + ": no current context",
                                         ErrorCode.GLXBadContext, raw.tag);

            validateBuffer(glXContext, release.buffer);

            final IRXGLX iGLX = glXContext.getIGLX();
            final int buffer = release.buffer;

            // Only the buffer name and the context's GLX interface reach the GL thread; the
            // drawable is used solely for validation.
            glXClient.runOnGLXThread(new ReleaseTexImageEXT(iGLX, buffer));

            break;
        }

        // Opcodes that parse into a known GLXVendorOpCode but have no case here get the same error
        // as unparseable vendor codes.
        default:
            throw new ErrorException("Vendor-specific request is not supported",
                                     ErrorCode.GLXUnsupportedPrivateRequest, raw.vpCode.vendorCode);
        }

    }
}
