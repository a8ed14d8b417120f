package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetDrawableAttributesReply;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetDrawableAttributesRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_DRAWABLE;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindow;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the GLXGetDrawableAttributesRequest.
 *
 *  1) If this function is called on a GLX drawable (GLXWindow/GLXPixmap),
 *      the implementation just gets its attributes.
 *  2) If this function is called on an existing (normal) Window, the attributes
 *      of the GLXWindow implicitly associated with it (see GLXMakeCurrentRequest)
 *      are returned. If there is no such GLXWindow, some fake attributes are
 *      returned instead.
 */
public class GLXGetDrawableAttributesRequest extends ExtensionRequest<GLXOpCode, RawGLXGetDrawableAttributesRequest>
{
    @NotNull private final GLX_DRAWABLE glXdraw;

    public GLXGetDrawableAttributesRequest(Client client, @NotNull RawGLXGetDrawableAttributesRequest r)
    {
        super(client, r);
        glXdraw = new GLX_DRAWABLE(this, r.glXdraw);
    }

    /**
     * Vendor-private form of the request. The drawable id is rewrapped in a
     * RawGLXGetDrawableAttributesRequest, so the base class holds the same raw type as the direct
     * form.
     */
    public GLXGetDrawableAttributesRequest(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r)
    {
        super(client, r.getOpcode(), r.getMinorOpcode(),
                new RawGLXGetDrawableAttributesRequest(r.clientIndex, r.sequenceNumber, r.glXDraw));
        glXdraw = new GLX_DRAWABLE(this, r.glXDraw);
    }

    /**
     * Returns key/value pairs in one flat array, with each key at an even index and its value
     * right after it.
     */
    private int[] genFakeAttributes(Window win)
    {
        // We'll generate 11 attribute pairs
        int numAttribs = 11*2;

        int[] attrs = new int[numAttribs];

        int i = 0;

        // Width and height are tied to the size of the Window
        attrs[i++] = 32797; // GLX_WIDTH
        // Width and height are read from the Window when the request runs, so the fake attributes
        // follow any later resize.
        attrs[i++] = win.getWidth();
        attrs[i++] = 32798; // GLX_HEIGHT
        attrs[i++] = win.getHeight();

        // The remaining attributes have fixed values
        attrs[i++] = 32795; // GLX_PRESERVED_CONTENTS
        attrs[i++] = 0;
        attrs[i++] = 32796; // GLX_LARGEST_PBUFFER
        attrs[i++] = 0;
        attrs[i++] = 32787; // GLX_FBCONFIG_ID
        attrs[i++] = 0;
        attrs[i++] = 32799; // GLX_EVENT_MASK
        attrs[i++] = 0;
        attrs[i++] = 8433; // GLX_SWAP_INTERVAL_EXT
        attrs[i++] = 1;
        attrs[i++] = 8434; // GLX_MAX_SWAP_INTERVAL_EXT
        attrs[i++] = 1;
        attrs[i++] = 8406; // GLX_TEXTURE_TARGET_EXT
        attrs[i++] = 32768;
        attrs[i++] = 8405; // GLX_TEXTURE_FORMAT_EXT
        attrs[i++] = 8408;
        attrs[i++] = 8407; // GLX_MIPMAP_TEXTURE_EXT
        attrs[i++] = 32768;


        // A new pair must also raise numAttribs. Too small a count throws
        // ArrayIndexOutOfBoundsException before this point, and too large a count leaves trailing
        // zero entries. This assert only fires with assertions enabled.
        assert(i == numAttribs);

        return attrs;
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // validate yields either a plain Window or a GLX drawable. Anything that is not a Window
        // is cast to GLXDrawable below.
        Object glXObject = glXdraw.validate();

        int[] attrs;

        // This GLX_DRAWABLE is a normal Window
        if(glXObject instanceof Window) {
            GLXWindow glXWin;

            // If this Window already has an implicit association to a GLXWindow,
            // get those attributes
            if((glXWin = GLXMakeCurrentRequest.lookupImplicitGLXWin((Window) glXObject)) != null) {
                attrs = glXWin.getAttribs();
            }
            // If not, return fake attributes
            else {
                attrs = genFakeAttributes((Window) glXObject);
            }
        }
        // Otherwise, lookup the actual attributes from the GLXWindow/GLXPixmap
        else {
            attrs = ((GLXDrawable) glXObject).getAttribs();
        }

        // The reply counts pairs, not ints: attrs.length>>1, so the 22 fake entries report 11.
        IRawReply reply = new RawGLXGetDrawableAttributesReply(
                client.getClientIndex(),
                sequenceNumber,
                attrs.length>>1,
                attrs
        );

        sendReply(reply);
    }
}
