/*
 * Installs a default text font and a root cursor from fonts already held in the server's font
 * cache. The fixed index selects the default font. The cursor index selects a glyph font from
 * which a cursor is built and set on the globals, the sprite and each screen's root window. A
 * missing index for either font throws IllegalStateException, not an X error.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetDefaultFontRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.cursor.CursorUtil;
import com.meldavex.rx.xserver.dix.font.XChar;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.jetbrains.annotations.NotNull;

public class SetDefaultFontRequest extends ExtensionRequest<PseudoRequestsOpCode, RawSetDefaultFontRequest> {
	public SetDefaultFontRequest(Client client, RawSetDefaultFontRequest r) {
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException {
		Globals globals = client.getXserver().getGlobals();

		// The text font is set before the cursor font is looked up, so a bad cursor index still
		// leaves the new default font in place.
		Font defaultTextFont = client.getXserver().getGlobals().getFonts().get(raw.fixed);
		if (defaultTextFont != null) {
			globals.setDefaultFont(defaultTextFont);
							
			Font cursorFont = client.getXserver().getGlobals().getFonts().get(raw.cursor);
			if (cursorFont != null) {
				// Each call takes a fresh cursor serial from the server.
				CursorResource cursor = createRootCursor(cursorFont, client.getXserver().getNextCursorSerial());
				globals.setRootCursor(cursor);
				client.getXserver().getSprite().setCursor(cursor);
				for (IScreen screen : client.getXserver().getGlobals().getScreenManager().getScreens()) {
					// The same cursor object is shared by the globals, the sprite and every root
					// window.
					screen.getRootWindow().setRootCursor(cursor);
				}
			} else {
				throw new IllegalStateException("Font index not found: " + raw.cursor);
			}
		} else {
			throw new IllegalStateException("Font index not found: " + raw.fixed);
		}
	}


	private static final int DEFAULT_CURSOR_CHAR = 68; // 68 == 'D'
	@NotNull
	private CursorResource createRootCursor(@NotNull Font cursorFont, int serial) {
		ICursor result;
		try {
			// Uses glyph 68 and the next glyph, 69, from the same font, each with row byte 0, and
			// tags the cursor with the requesting client.
			result = CursorUtil.allocGlyphCursorByFont(cursorFont, new XChar((short)0, (short) DEFAULT_CURSOR_CHAR), cursorFont, new XChar((short)0, (short) (DEFAULT_CURSOR_CHAR + 1)), 0, 0, 0, Mask.SHORT_MASK,Mask.SHORT_MASK,Mask.SHORT_MASK, client, serial);
		} catch (ErrorException e) {
			// A failure to build the cursor is rethrown unchecked, so runRequest ends with a
			// RuntimeException rather than an X error.
			throw new RuntimeException(e);
		}
		return new CursorResource(result);
	}
}
