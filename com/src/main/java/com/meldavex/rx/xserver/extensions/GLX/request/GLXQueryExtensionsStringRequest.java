/*
 * Replies to a GLX query-extensions-string request with the extension's GLX extension list, after
 * checking the requested screen.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryExtensionsStringReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryExtensionsStringRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;

import org.jetbrains.annotations.NotNull;

public class GLXQueryExtensionsStringRequest extends GLXScreenRequest<RawGLXQueryExtensionsStringRequest> {

	public GLXQueryExtensionsStringRequest (Client client, @NotNull RawGLXQueryExtensionsStringRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest () throws ErrorException {
		validateScreen();
		GLXExtension ext = GLXExtension.findGLX(client.getXserver());
		// A NUL terminator is appended and counted in the reply length, so a two-character list is
		// sent with length 3.
		String text = ext.getGLXExtensions() + "\0";
		RawReply reply = new RawGLXQueryExtensionsStringReply(client.getClientIndex(), sequenceNumber, text.length(), text.getBytes());
		sendReply(reply);
	}
}
