/*
 * Answers whether a window's cursor matches a given cursor. The window is validated, and the
 * cursor id is resolved to none, the pointer's current cursor or a validated cursor resource. The
 * window's comparison result is sent back as 1 or 0.
 */
package com.meldavex.rx.xserver.extensions.xtest.request;

import com.meldavex.rx.xserver.clientconnector.reply.xtest.RawXtestCompareCursorReply;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestCompareCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

/*
 * The request to compare the cursor set on a window to the specified cursor, which may be
 * none or the current cursor. The reply tells whether they are the same.
 */
public class XtestCompareCursorRequest extends ExtensionRequest<XTestOpCode, RawXtestCompareCursorRequest>
{
	/**
	 * Cursor id values with special meaning: 0 asks about no cursor, 1 about the sprite's current
	 * cursor.
	 */
	private static final int NULL_CURSOR= 0;
	private static final int CURRENT_CURSOR= 1;

	@NotNull private final WINDOW window;

	public XtestCompareCursorRequest(final Client client, final @NotNull RawXtestCompareCursorRequest rr)
	{
		super(client, rr);
		window= new WINDOW(this, raw.windowId);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		final Window windowSpecified= window.validate();

		final CursorResource vCursor;
		if(raw.cursorId.xid == NULL_CURSOR  ) {
			vCursor = null;
		} else if(raw.cursorId.xid == CURRENT_CURSOR) {
			vCursor = client.getXserver().getSprite().getCursor();
		} else {
			// Any other id is looked up and validated as a cursor resource of this request.
			vCursor = new CURSOR(this, raw.cursorId).validate();
		}

		// A null cursor is passed through for the none case.
		final boolean areEqual= windowSpecified.isSetToCursor(vCursor);

		final RawXtestCompareCursorReply reply=
				new RawXtestCompareCursorReply(client.getClientIndex(), sequenceNumber,
											   areEqual ? 1 : 0
										  );
		sendReply(reply);
	}
}
