/*
 * Handles a request to build GL data from an X font in the tagged context. It validates the font,
 * resolves the context, and checks that the context has a drawable. The work is then run on the
 * GLX thread, and errors raised there are rethrown on the calling thread.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXUseXFontRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.runnables.RunUseXFont;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.protocol.datatypes.FONT;

public class GLXUseXFontRequest extends GLXTaggedRequest<RawGLXUseXFontRequest>  {

    /**
     * The font id is wrapped at construction and resolved to a Font only when the request runs.
     */
    private final FONT fid;

    public GLXUseXFontRequest(Client client, RawGLXUseXFontRequest r) {
        super(client, r);
        fid = new FONT(this, r.fid);
    }

    @Override
    public void runRequest()
            throws ErrorException {

        // The font is checked before the tag, so a bad font is reported even when the tag is also
        // bad.
        Font font = fid.validate();
        GLXContext glXContext = getContextFromTag();

        // A context with no drawable is rejected, and the context's drawable id is reported in the
        // error.
        if (glXContext.getGLXDrawable() == null) {
            throw new ErrorException("Bad drawable", ErrorCode.GLXBadDrawable, glXContext.getDID().value());
        }

        GLXClient glxClient = glXContext.getGLXClient();
        // The runnable gets the whole raw request, not just the font and context.
        RunUseXFont runnable = new RunUseXFont(glXContext, font, raw);

        glxClient.runOnGLXThread(runnable);

        // Rethrows any error captured while the runnable ran on the GLX thread; none is expected
        // before this point.
        runnable.throwAnyError();
    }
}
