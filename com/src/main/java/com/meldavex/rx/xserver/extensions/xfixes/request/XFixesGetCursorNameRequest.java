/*
 * Answers the XFixes GetCursorName request, which needs version 2.0 or later. It resolves the
 * cursor ID through a CURSOR editor and reads the cursor's name atom. The reply holds that atom
 * together with its string and length. getAtomString is public and static, so other requests can
 * turn a name atom into text the same way.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorNameReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorNameRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;

import org.jetbrains.annotations.NotNull;

public class XFixesGetCursorNameRequest extends XFixesExtensionRequest<RawXFixesGetCursorNameRequest> {

	@NotNull private final CURSOR cursorEditor;
	
	public XFixesGetCursorNameRequest(Client client, @NotNull RawXFixesGetCursorNameRequest rawRequest) {
		super(client, rawRequest);
		
		cursorEditor = new CURSOR(this, rawRequest.cursor);
	}

	@Override
	public void runRequest() throws ErrorException {
		validateNegotiatedVersion(2,0);
		
		// Validation happens at run time, not in the constructor, so a bad cursor ID fails with an
		// X error only when the request runs.
		CursorResource vCursor = cursorEditor.validate();
		
		int atomKey = vCursor.getCursor().getNameAtom();
		String cursorName = getAtomString(client, atomKey);

		// The name length sent is the Java string length in chars.
		IRawReply reply = new RawXFixesGetCursorNameReply(client.getClientIndex(), client.getSequence(), new RawATOM(atomKey), cursorName.length(), cursorName);
		sendReply(reply);
	}

	/**
	 * Atom 0 means the cursor has no name, and it gives an empty string without an atom table
	 * lookup. Any other key is resolved through the server's atom factory.
	 */
	public static String getAtomString(@NotNull Client client, int atomKey) {
		String cursorName;
		if (atomKey == 0) {
			cursorName = "";
		}else {
			cursorName = client.getXserver().getGlobals().getAtomFactory().getAtom(atomKey).getValue();
		}
		return cursorName;
	}

}
