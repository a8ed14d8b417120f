/*
 * Handles XFixes SelectCursorInput, which registers or removes this client's interest in cursor
 * events on a window. The window and the event mask are validated first. They are then built into
 * a CursorSelection that the XFixes extension stores or deletes.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSelectCursorInputRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.SETofCURSOREVENT;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.CursorEventType;
import com.meldavex.rx.xserver.extensions.xfixes.structures.CursorSelection;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public class XFixesSelectCursorInputRequest extends XFixesExtensionRequest<RawXFixesSelectCursorInputRequest> {

	@NotNull protected final WINDOW windowID;
	@NotNull private final SETofCURSOREVENT setEditor;
	
	
	public XFixesSelectCursorInputRequest(Client client, @NotNull RawXFixesSelectCursorInputRequest rawRequest) {
		super(client, rawRequest);
	
		windowID = new WINDOW(this, raw.window);
		// The raw event mask becomes an EnumSet of CursorEventType when it is validated below.
		setEditor = new SETofCURSOREVENT(this, raw.eventMask);
	}

	public void runRequest() throws ErrorException {
		validateNegotiatedVersion(1, 0);

		Window window = windowID.validate();
		EnumSet<CursorEventType> events = setEditor.validate();
		
		// The entry is built the same way in both branches, so the extension can match a deletion
		// against a stored selection for the same window and client.
		CursorSelection entry = new CursorSelection(window,client,events);

		// An empty mask means the client is cancelling its selection, so it is removed rather than
		// stored with no events.
		if (events.isEmpty()) {
			client.getXserver().getExtensionManager().getXFixesExtension().deleteCursorSelection(entry);
		}else {
			client.getXserver().getExtensionManager().getXFixesExtension().setCursorSelection(entry);
		}
	}
}
