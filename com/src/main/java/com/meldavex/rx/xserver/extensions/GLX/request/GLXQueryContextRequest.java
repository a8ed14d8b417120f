/*
 * Answers a GLX query-context request with three attribute/value pairs describing a context: its
 * XID, the XID of the framebuffer config picked from its surface attributes, and a render-type
 * value derived from that config. It can be built from the plain request or from a vendor-private
 * request. The vendor-private request is repacked into the plain form so both go through the same
 * constructor and runRequest.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryContextReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryContextRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.GLXVisualManager;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_CONTEXT;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

public class GLXQueryContextRequest extends ExtensionRequest<GLXOpCode, RawGLXQueryContextRequest> {

	private final @NotNull GLX_CONTEXT cid;

	public GLXQueryContextRequest (Client client, @NotNull RawGLXQueryContextRequest r) {
		this(client, r.getOpcode(), r.getMinorOpcode(), r);
	}

	/**
	 * The vendor-private form carries the context ID in its queryContext field, while the opcode
	 * and minor opcode still come from the vendor-private request.
	 */
	public GLXQueryContextRequest (Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
		this(client, r.getOpcode(), r.getMinorOpcode(), new RawGLXQueryContextRequest(r.clientIndex, r.sequenceNumber, new RawGLX_CONTEXT(r.queryContext.cid)));
	}

	private GLXQueryContextRequest (Client client, OpCode opcode, GLXOpCode minorOpCode, @NotNull RawGLXQueryContextRequest r) {
		super(client, opcode, minorOpCode, r);
		cid = new GLX_CONTEXT(this, r.cid);
	}

	@Override
	public void runRequest () throws ErrorException {
		GLXFBConfig config;
		GLXVisualManager manager;
		GLXContext context = cid.validate();
		int nprops = 3;
		// Three pairs need six ints: nprops = 3 gives an array of length 6, and i reaches 6 after
		// the switch.
		int[] values = new int[2 * nprops];
		int i;
		int screen = context.getScreenNum();
		XServer xserv = client.getXserver();

		manager = GLXVisualManager.findVisualManager(xserv, screen);
		config = manager.glXGetFBConfigFromAttr(context.getSurfaceAttribs());

		// attribute/value pairs
		i = 0;
		values[i++] = 32778;
		values[i++] = context.getXID().value();
		values[i++] = 32787;
		values[i++] = config.getXID().value();
		values[i++] = 32785;

		// map the config's render type bit to a render type value
		switch (config.getRenderType()) {
			case 1:
				values[i++] = 32788;
				break;
			case 2:
				values[i++] = 32789;
				break;
			case 4:
				values[i++] = 8377;
				break;
			default:
				values[i++] = 0;
				break;
		}

		RawGLXQueryContextReply reply = new RawGLXQueryContextReply(getClientIndex(), getSequenceNumber(), nprops, values);
		sendReply(reply);
	}
}
