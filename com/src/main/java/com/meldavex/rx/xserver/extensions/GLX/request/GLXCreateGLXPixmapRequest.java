/*
 * Creates a GLX pixmap that wraps an existing X pixmap. It accepts the direct request and the
 * vendor-private form, which is repacked into the direct form. runRequest looks up the pixmap and
 * checks that the request's screen matches it. It then finds the requested visual among that
 * screen's visuals, requires matching depth and an FBConfig for the visual, and registers a
 * GLXPixmap whose width and height come from the X pixmap.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateGLXPixmapRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.GLXVisualManager;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_PIXMAP;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXPixmap;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import org.jetbrains.annotations.NotNull;

public class GLXCreateGLXPixmapRequest extends GLXScreenRequest<RawGLXCreateGLXPixmapRequest> {
    @NotNull private final PIXMAP pid;
    @NotNull private final GLX_PIXMAP gpix;

    public GLXCreateGLXPixmapRequest(Client client, @NotNull RawGLXCreateGLXPixmapRequest r) {
        this(client, r.getOpcode(), r.getMinorOpcode(), r);
    }
    public GLXCreateGLXPixmapRequest(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        // Screen and pixmap data are copied into a new direct raw request; the vendor-private
        // opcode and minor opcode are kept.
        this(client, r.getOpcode(), r.getMinorOpcode(), new RawGLXCreateGLXPixmapRequest(r.clientIndex, r.sequenceNumber, r.screen, r.createGLXPixmap));
    }
    private GLXCreateGLXPixmapRequest(Client client, OpCode opcode, GLXOpCode minorOpCode, @NotNull RawGLXCreateGLXPixmapRequest r) {
        super(client, opcode, minorOpCode, r);

        pid  = new PIXMAP(this, raw.data.pid);
        gpix = new GLX_PIXMAP(this, raw.data.gpix);
    }

    @Override
    public void runRequest() throws ErrorException {
        // An unknown pixmap id ends the request with BadPixmap, reported with that id.
        Pixmap pix = client.lookupPixmap(pid.getPixmapID());
        if(pix != null) {
            // validate that the pixmap's screen is the one in the request
            validateScreen();
            if (raw.screen != pix.getScreen().getMyNum())
                throw new ErrorException("Pixmap is for a different screen (" + raw.screen + ")", ErrorCode.BadMatch);
            // validate PIXMAP visual corresponds to VISUALID
            Visual visual = null;
            // Linear search by XID over only the pixmap's screen's visuals; a visual id from
            // another screen is not found and gives BadValue.
            for(Visual v : pix.getScreen().getVisuals()) {
                if (v.getXID().value() == raw.data.vid.xid) {
                    visual = v;
                    break;
                }
            }

            if (visual != null) {
                // The visual must have the same depth as the pixmap, for example 24 and 24, or
                // BadMatch is raised.
                if (visual.getDepth() != pix.getDepth())
                    throw new ErrorException("" + raw.data.vid.xid, ErrorCode.BadMatch);

                GLXVisualManager manager = GLXVisualManager.findVisualManager(client.getXserver(), pix.getScreen().getMyNum());
                // A visual without an FBConfig gives BadMatch rather than BadValue.
                GLXFBConfig config = manager.glXGetFBConfigFromVID(visual.getXID());
                if (config != null) {
                    // Ties the new GLX id to the config and to the X pixmap id, not to the Pixmap
                    // object.
                    GLXPixmap glXPix = new GLXPixmap(client, gpix.getID(), config, pid.getPixmapID());
                    int[] data = new int[4];
                    // Stored as key/value pairs; a 640x480 pixmap gives {0x801D, 640, 0x801E,
                    // 480}.
                    data[0] = 0x801D /*GLX_WIDTH*/;  data[1] = pix.getWidth();
                    data[2] = 0x801E /*GLX_HEIGHT*/; data[3] = pix.getHeight();

                    glXPix.setAttribs(data);
                    // Registered only after the attributes are set, once every check has passed.
                    glXPix.addToResource();
                }
                else
                    throw new ErrorException("" + raw.data.vid.xid, ErrorCode.BadMatch);
            }
            else
                throw new ErrorException("", ErrorCode.BadValue, raw.data.vid.xid);
        }
        else
            throw new ErrorException("", ErrorCode.BadPixmap, pid.getPixmapID().value());

    }
}
