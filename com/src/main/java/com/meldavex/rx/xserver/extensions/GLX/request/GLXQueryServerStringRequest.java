/*
 * Replies to a GLX query-server-string request with the vendor, version or extension string
 * selected by the request's name field, after validating the screen.
 */
package com.meldavex.rx.xserver.extensions.GLX.request;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryServerStringReply;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryServerStringRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;

import org.jetbrains.annotations.NotNull;

public class GLXQueryServerStringRequest extends GLXScreenRequest<RawGLXQueryServerStringRequest> {
	public GLXQueryServerStringRequest (Client client, @NotNull RawGLXQueryServerStringRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest () throws ErrorException {
		validateScreen();
		GLXExtension ext = GLXExtension.findGLX(client.getXserver());
		String str;

		// 1 = vendor, 2 = version, 3 = extensions
		switch (raw.name) {
			case 1:
				str = "Example Vendor Inc";
				break;

			case 2:
				str = ext.getVersion();
				break;

			case 3:
				str = ext.getGLXExtensions();
				break;

			default:
				// Any other name fails with BadValue, and the error carries the rejected name.
				throw new ErrorException("Unknown value", ErrorCode.BadValue, raw.name);
		}

		// The terminating NUL is part of the reported length, so a three-character string is sent
		// with length 4.
		str += "\0";
		int len = str.length();
		IRawReply reply = new RawGLXQueryServerStringReply(client.getClientIndex(), sequenceNumber, len, str.getBytes());
		sendReply(reply);
	}
}
