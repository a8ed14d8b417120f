/*
 * Handles a buffer swap for a context tag and drawable. It resolves the context, validates the
 * drawable, and swaps only when the context is double-buffered and current. The swap goes through
 * the server's GLX indirect-mode implementation, and the context's drawable is flushed afterwards.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXSwapBuffersRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_DRAWABLE;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;

import org.jetbrains.annotations.NotNull;

public class GLXSwapBuffersRequest extends GLXTaggedRequest<RawGLXSwapBuffersRequest> {
    /**
     * The drawable id is wrapped at construction but only validated when the request runs.
     */
    @NotNull
    private final GLX_DRAWABLE glXDrawable;

    public GLXSwapBuffersRequest(Client client, @NotNull RawGLXSwapBuffersRequest r) {
        super(client, r);
        glXDrawable = new GLX_DRAWABLE(this, r.glXDraw);
    }

    @Override
    public void runRequest() throws ErrorException {
        GLXClient glXClient = (GLXClient) client.getGlxClient();
        // A client with no GLX state gets no error, and the request does nothing.
        if (glXClient != null) {
            // Looks the tag up directly instead of through getContextFromTag, so this path has its
            // own error message.
            GLXContext glXContext = glXClient.getContextFromTag(tag);
            if (glXContext == null) {
                throw new ErrorException("GLXSwapBuffers: Invalid context tag", ErrorCode.GLXBadContextTag, tag);
            }

            // The drawable is checked only after the tag, so a bad tag is reported first.
            glXDrawable.validate();

            // A single-buffered or non-current context is a silent no-op, yet tag and drawable
            // errors have already been raised.
            if (glXContext.getSurfaceAttribs().isDoubleBuffered() && glXContext.isCurrent()) {
                GLXDrawable glXDraw = glXContext.getGLXDrawable();
                if (glXDraw != null) {
                    GLXExtension.GLXExtensionIndirect ext =
                            GLXExtension.findGLX(
                                    client.getXserver()).getIndirectModeImpl();
                    // The swap runs before the flush, so the flush operates on the buffer just
                    // swapped in.
                    ext.getDDglX().swapbuffers(glXContext);
                    glXDraw.flush();
                }
            }
        }
    }
}
