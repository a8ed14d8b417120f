/*
 * Negotiates the GLX protocol version with a client and replies with the agreed major and minor
 * numbers. In indirect mode it also creates the client's per-client GLX state on the first such
 * request, and the make-current request later uses that state for its context tag table.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryVersionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.MajorMinor;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;

import org.jetbrains.annotations.NotNull;

public class GLXQueryVersionRequest extends ExtensionRequest<GLXOpCode, RawGLXQueryVersionRequest> {

	public GLXQueryVersionRequest(Client client, @NotNull RawGLXQueryVersionRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest () throws ErrorException {
		GLXExtension ext = GLXExtension.findGLX(client.getXserver());
		int ourMajor = ext.getMajorVersion();
		int ourMinor = ext.getMinorVersion();
		MajorMinor ourMajorMinor = new MajorMinor(ourMajor, ourMinor);
		int[] maxMinors = new int[] {0};
		// The server's own version is combined with the version the client asked for, and the
		// negotiated result, not the server's version, is what gets stored and sent.
		MajorMinor negotiatedVersion = ourMajorMinor.negotiate(raw.major, raw.minor, maxMinors);

		// The state is created only once. In direct mode, or when the client already has state,
		// nothing is replaced, so a repeated query keeps the version recorded the first time.
		if (!ext.isDirectMode() && client.getGlxClient() == null) {
			GLXClient glxClient = new GLXClient(client, negotiatedVersion.major, negotiatedVersion.minor);
			client.setGlxClient(glxClient);
		}

		IRawReply reply = new RawGLXQueryVersionReply(client.getClientIndex(), sequenceNumber, negotiatedVersion.major, negotiatedVersion.minor);
		sendReply(reply);
	}
}
