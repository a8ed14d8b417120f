/*
 * Creates a GLX window over an existing X window. The config is validated first, then the screen.
 * The config must support window drawables, the window must exist and it must be on the requested
 * screen. Only then is a GLXWindow built, given the client's attributes and registered.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.FBCONFIG;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_WINDOW;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.LISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindow;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class GLXCreateWindowRequest extends GLXScreenRequest<RawGLXCreateWindowRequest> {
    @NotNull
    private final FBCONFIG fbid;
    @NotNull
    private final WINDOW win;
    @NotNull
    private final GLX_WINDOW glxwin;
    @NotNull
    private final LISTofATTRIBUTE_PAIR attrs;

    public GLXCreateWindowRequest(Client client, @NotNull RawGLXCreateWindowRequest r) {
        super(client, r);
        this.fbid = new FBCONFIG(this, r.fbid);
        this.win = new WINDOW(this, r.win);
        this.glxwin = new GLX_WINDOW(this, r.glxwin);
        this.attrs = new LISTofATTRIBUTE_PAIR(this, r.attrs);
    }

    @Override
    public void runRequest() throws ErrorException {
        Window pWin;
        // Config validation comes before the screen check, so a bad config id is reported first.
        GLXFBConfig config = fbid.validate();
        validateScreen();
        if (config.isCompatible(GLXDrawableType.GLXWINDOW)) {
            // A null result means no such window and leads to BadWindow with the raw window id.
            pWin = client.lookupWindow(win.getWindowID());
            // This if has no braces: the else below that raises BadWindow pairs with it, not with
            // the screen check.
            if (pWin != null)
                if (raw.screen == pWin.getScreen().getMyNum() )  {
                    GLXWindow glXWin = new GLXWindow(client,glxwin.getID(), config, win.getWindowID());
                    glXWin.setAttribs(attrs.getData());
                    glXWin.addToResource();
                } else {
                    throw new ErrorException("screen mismatch" + raw.screen, ErrorCode.BadMatch);
                }
            else throw new ErrorException("can't find window", ErrorCode.BadWindow, win.getWindowID().value());
        } else {
            throw new ErrorException("FBConfig is incompatible"+ fbid.getValue(), ErrorCode.BadMatch);
        }

    }
}
