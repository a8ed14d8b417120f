/*
 * Wraps a FONT id from a request and resolves it to an open font of the client. It fails with
 * BadFont when the top three bits are set or no font has that id.
 */
package com.meldavex.rx.xserver.protocol.datatypes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class FONT extends Base29BitData {

	@NotNull
	private final FontID xid;


	public FONT(final Request r, @NotNull final RawFONT rr) {
		super(r, rr.xid);
		xid = new FontID(rr.xid);
	}


	@NotNull
	public FontID getFontID() {
		return xid;
	}


	/**
	 * The open font this ID names, or BadFont.
	 */
	@NotNull
	public Font validate() throws ErrorException {
		validate29BitValue(ErrorCode.BadFont);
		// A null from lookupFont is the only not-found signal, so the null test turns it into the
		// BadFont error.
		Font pFont = request.getClient().lookupFont(xid);
		if (pFont == null) {
			throw new ErrorException("Font does not exist", ErrorCode.BadFont, xid.value());
		}
		return pFont;
	}
}
