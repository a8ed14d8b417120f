/*
 * Creates a GLX pixmap over an existing X pixmap. The config, the source pixmap and the screen are
 * validated first. The pixmap must sit on the requested screen and the config must support pixmap
 * drawables. The client's attribute list is then extended with the pixmap's size, and the result
 * is stored on a new GLXPixmap that is registered as a resource.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreatePixmapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.FBCONFIG;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_PIXMAP;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.LISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPixmap;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import org.jetbrains.annotations.NotNull;

public class GLXCreatePixmapRequest extends GLXScreenRequest<RawGLXCreatePixmapRequest> {
    @NotNull
    private final FBCONFIG fbid;
    @NotNull
    private final PIXMAP pix;
    @NotNull
    private final GLX_PIXMAP gpix;
    @NotNull
    private final LISTofATTRIBUTE_PAIR attrs;

    public GLXCreatePixmapRequest(Client client, @NotNull RawGLXCreatePixmapRequest r) {
        super(client, r);
        this.fbid = new FBCONFIG(this, r.fbid);
        this.pix = new PIXMAP(this, r.pix);
        this.gpix = new GLX_PIXMAP(this, r.gpix);
        this.attrs = new LISTofATTRIBUTE_PAIR(this, r.attrs);
    }

    @Override
    public void runRequest() throws ErrorException {
        // Config and pixmap lookups run before the screen check, so their errors take precedence
        // over a bad screen.
        GLXFBConfig config = fbid.validate();
        Pixmap pPix = pix.validate();
        assert pPix != null;
        validateScreen();
        // The requested screen must be the one the X pixmap was created on; otherwise BadMatch is
        // raised.
        if (raw.screen != pPix.getScreen().getMyNum())
            throw new ErrorException("screen mismatch: "+ raw.screen, ErrorCode.BadMatch);
        if (!config.isCompatible(GLXDrawableType.GLXPIXMAP))
            throw  new ErrorException("FBConfig is incompatible: "+ fbid.getValue(), ErrorCode.BadMatch);
        // Four extra slots hold two key/value pairs. For example, 3 client pairs give 6 ints, so
        // the array has 10 and the loop leaves i at 6; indices 6 to 9 then receive the width key,
        // width, height key and height.
        int [] data = new int[attrs.getData().length + 4];
        int i;
        for (i=0; i< attrs.getData().length; i++)
            data[i] = attrs.getData()[i];
        // append the pixmap's width and height attributes
        data[i++] = 32797;
        data[i++] = pPix.getWidth();
        data[i++] = 32798;
        data[i] = pPix.getHeight();
        // The GLXPixmap is given the pixmap's id rather than the Pixmap object that was looked up
        // above.
        GLXPixmap glXPix = new GLXPixmap(client, gpix.getID(), config, pix.getPixmapID());
        glXPix.setAttribs(data);
        glXPix.addToResource();
    }
}
