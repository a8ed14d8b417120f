/*
 * Opens a font for a session client and registers it for the session. The constructor reads the
 * client's font settings, builds a separate FontPathManager from the client's, and checks that the
 * requested font ID is in this client's ID range and is not already a cached font. runRequest
 * rejects an empty name or a bad ID, then tries the font path. If that fails, it can retry against
 * a font server on the client's host, and then, if allowed, fall back to a default font stored
 * under the requested ID. A font that opens is added to the session font cache and announced
 * downstream on the client's executor thread.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.messages.fontactivity.ClientFontServerMsg;
import com.meldavex.rx.messages.fontactivity.OpenFontFailureMsg;
import com.meldavex.rx.messages.fontactivity.OpenFontSubstituteMsg;
import com.meldavex.rx.messages.fontactivity.SetFontPathMsg;
import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.session.SessionFontCache;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddFontResourceRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.RawOpenFontRequest;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathManager;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.structures.FontID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OpenFontRequest extends SessionRequest<RawOpenFontRequest> {
	private final FontPathManager fontPathManager;
	private final boolean validFontId;
	private final boolean fontSubstitutionAllowed;
	private final boolean tryClientFontServer;
	@Nullable
	private final String clientHost;
	private final SessionFontCache sessionFontCache;

	public OpenFontRequest(final SessionClient client, final RawOpenFontRequest raw) {
		super(client, raw);
		// runRequest resets this manager in its finally block, and the client-font-server retry
		// swaps its path. addToFontPath writes to the client's own manager instead.
		this.fontPathManager = new FontPathManager(client.getFontPathManager());
		sessionFontCache = client.getSessionFontCache();
		fontSubstitutionAllowed = client.isFontSubstitutionAllowed();
		tryClientFontServer = client.isUseClientFontServer();
		clientHost = client.getHostAddress();
		// The ID is judged once, here. For example, an ID whose client index belongs to another
		// client, or an ID that already names a cached font, makes runRequest throw BadIDChoice.
		validFontId = Resource.getClientIndex(raw.fontID.xid) == client.getClientIndex() &&
				!sessionFontCache.isFont(new FontID(raw.fontID.xid));
	}

	@Override
	public boolean isBlocking() {
		return true;
	}

	@Override
	protected void runRequest() throws ErrorException {
		try {
			// The name is checked before the ID, so a request that fails both checks reports
			// BadName.
			if (raw.name == null || raw.nameLength == 0) {
				throw new ErrorException("bad font name", ErrorCode.BadName);
			}

			if (!validFontId) {
				throw new ErrorException("Illegal new resource ID", ErrorCode.BadIDChoice, raw.fontID.xid);
			}

			Font font = null;
			FontID id = new FontID(raw.fontID.xid);

			try {
				font = fontPathManager.openFont(raw.clientIndex, id, raw.name);
			} catch (ErrorException e) {
				// This is reached only after the normal font path fails. The font server is tried
				// only when the client enables it and its host address is known.
				if (tryClientFontServer && clientHost != null) {
					font = openFromClientFontServer(raw.clientIndex, id, raw.name);
				}
				// Substitution picks a default by substring. A name containing "jisx0208" gets the
				// kanji default, one containing "jisx0201.1976" gets the kana default, and any
				// other name gets the fixed font.
				if (font == null && fontSubstitutionAllowed) {
					if (raw.name.contains("jisx0208")) {
						font = fontPathManager.getDefaultKanjiFont(raw.clientIndex);
					} else if (raw.name.contains("jisx0201.1976")) {
						font = fontPathManager.getDefaultKanaFont(raw.clientIndex);
					} else {
						font = fontPathManager.getDefaultAnsiFixedFont(raw.clientIndex);
					}
					// Wrap the default font in a new Font carrying the requested ID.
					font = new Font(new FontID(raw.fontID.xid), font);
					// Log font substitution.
					if (fontPathManager.isLogFontActivity()) {
						fontPathManager.logFontActivity(new OpenFontSubstituteMsg(
								raw.clientIndex, raw.name, font.getFontName()));
					}
				}
				// If no fallback produced a font, the error from the normal font path is rethrown,
				// not a later one.
				if (font == null) {
					throw e;
				}
			}

			sendFontToServers(font);
		} finally {
			// The reset runs whether the open succeeded or threw.
			fontPathManager.reset();
		}
	}

	@Nullable
	private Font openFromClientFontServer(int clientIndex, FontID fontID, String fontName) {
		Font font = null;
		if (clientHost != null) {
			// The path is saved before it is replaced, so addToFontPath can build the client's new
			// path from the entries in effect before the swap.
			String fontPathSave[] = fontPathManager.getFontPath();
			String fontServer = "tcp/" + clientHost + ":7100";
			try {
				// The path becomes the single server entry, so this openFont searches only the
				// client's font server.
				fontPathManager.setFontPath(fontServer);
				fontPathManager.logFontActivity(new ClientFontServerMsg(clientIndex, fontServer));
				font = fontPathManager.openFont(clientIndex, fontID, fontName);
			} catch (ErrorException e) {
				// A failure is logged and swallowed. The method then returns null, which lets
				// runRequest go on to substitution or rethrow its own error.
				fontPathManager.logFontActivity(new OpenFontFailureMsg(clientIndex, fontName));
			}
			// The server joins the client's path only after a font actually opened from it.
			if (font != null) {
				addToFontPath(clientIndex, fontPathSave, fontServer);
			}
		}
		return font;
	}

	/**
	 * Add the client font server to the X client's default font path set.
	 *
	 * @param currentFontPath Current client font path set.
	 * @param fontServer String to add to FPM for client font server.
	 */
	private void addToFontPath(int clientIndex, String[] currentFontPath, String fontServer) {
		boolean found = false;
		FontPathManager fpm = client.getFontPathManager();
		// The array holds one slot more than the current path. Example: for ["a","b"] with the
		// server absent, the loop copies both entries, leaves i at 2, and the result is
		// ["a","b",server]. If the server is already present, found stops the loop and nothing is
		// set.
		String[] newFontPath = new String[currentFontPath.length + 1];
		int i;
		for (i = 0; i < currentFontPath.length; i++) {
			if (currentFontPath[i].equals(fontServer)) {
				found = true;
				break;
			}
			newFontPath[i] = currentFontPath[i];
		}
		if (!found) {
			newFontPath[i] = fontServer;
			try {
				// If setting the path throws, the error is ignored and the client's path stays as
				// it was.
				fpm.setFontPath(newFontPath);
				String fontPathString = FontPathManager.getFontPathAsString(fpm.getFontPath());
				fpm.logFontActivity(new SetFontPathMsg(clientIndex, fontPathString));
			} catch (ErrorException e) {
				// Nothing to do or log at the server level.
			}
		}
	}

	/**
	 * Put the returned font into the session font cache and send it downstream,
	 * on the client's executor thread.
	 *
	 * @param font Font to register in the session font cache.
	 */
	private void sendFontToServers(@NotNull final Font font) {
		// Off the executor thread, the method re-posts itself. The re-run takes the else branch,
		// so caching and sending always happen on that thread.
		if (!client.getExecutor().isExecutorThread()) {
			client.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					sendFontToServers(font);
				}
			});
		} else {
			// If the client left before this ran, the font is closed instead of cached.
			if (client.isClientGone()) {
				fontPathManager.closeFont(font.getFontID());
			} else {
				// The cache index returned here goes downstream with the request's client index,
				// sequence number and font ID.
				int fontIndex = sessionFontCache.addFont(font);
				client.sendRequest(AddFontResourceRequestEnvelope.create(raw.clientIndex, raw.sequenceNumber, raw.fontID, fontIndex));
			}
		}
	}
}
