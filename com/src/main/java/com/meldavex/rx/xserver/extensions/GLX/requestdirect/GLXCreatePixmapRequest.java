/*
 * Validates a GLX pixmap request on the direct path. It checks the screen through the base class,
 * then the core pixmap the client names, which must lie on that same screen. Last comes the
 * FBConfig, which must exist and allow pixmap drawables. A request wrong in both pixmap and
 * FBConfig reports the pixmap problem first.
 */
package com.meldavex.rx.xserver.extensions.GLX.requestdirect;

import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreatePixmapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXScreenRequest;
import com.meldavex.rx.xserver.extensions.GLX.structuresdirect.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import org.jetbrains.annotations.NotNull;

public class GLXCreatePixmapRequest extends GLXScreenRequest<RawGLXCreatePixmapRequest> {
	public GLXCreatePixmapRequest(Client client, @NotNull RawGLXCreatePixmapRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		validateScreen();

		PIXMAP pixmapData = new PIXMAP(this, raw.pix);

		Pixmap pixmap = pixmapData.validate();
		// The assert only fires when assertions are enabled; the getScreen call below depends on
		// pixmap being non-null.
		assert pixmap != null;
		if (pixmap.getScreen().getMyNum() != raw.screen) {
			throw new ErrorException("screen mismatch: " + raw.screen, ErrorCode.BadMatch);
		}

		GLXExtension.GLXExtensionDirect directImpl = GLXExtension.findGLX(client.getXserver()).getDirectModeImpl();
		GLXFBConfig config = directImpl.getFBConfig(raw.fbid.xid);
		// A null config means the id is unknown and yields GLXBadFBConfig; a known config lacking
		// the pixmap bit yields BadMatch instead.
		if (config == null) {
			throw new ErrorException("FBConfig is illegal", ErrorCode.GLXBadFBConfig, raw.fbid.xid);
		} else if ((config.drawableType & 2) == 0) { // GLX_PIXMAP_BIT
			throw new ErrorException("FBConfig is incompatible: " + raw.fbid.xid,  ErrorCode.BadMatch);
		}
	}
}
