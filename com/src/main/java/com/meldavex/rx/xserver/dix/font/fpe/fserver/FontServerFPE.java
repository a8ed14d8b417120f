/*
 * Font path element that serves fonts from a remote font server reached over TCP. create turns a
 * location string into a socket address through normalizeAddress and FONT_SERVER_URL_PATTERN, and
 * hands that address to a FontServerClientManager that owns the connection. openFont, listFonts
 * and listFontsWithInfo each fetch a client, connecting if needed. Each retries once after a
 * connection error and returns an empty result on any other failure. The fonts map remembers which
 * client opened each font, so closeFont only talks to the connection that still owns it.
 */
package com.meldavex.rx.xserver.dix.font.fpe.fserver;

import com.meldavex.rx.fsprotocol.nio.FontServerClient;
import com.meldavex.rx.fsprotocol.nio.FontServerConnectionException;
import com.meldavex.rx.fsprotocol.nio.FontServerErrorException;
import com.meldavex.rx.fsprotocol.raw.error.FSErrorCode;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.fpe.FontNameWithInfo;
import com.meldavex.rx.xserver.dix.font.fpe.FontNames;
import com.meldavex.rx.xserver.dix.font.fpe.FontPathElement;
import com.meldavex.rx.xserver.dix.font.fpe.OpenFontResult;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapSources;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontServerFPE extends FontPathElement {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Both prefixes are compared against the lower-cased URL, so they must stay lower case.
     */
    @NotNull
    public static final String TCP_FONTSERVER_PREFIX = "tcp/";
    @NotNull
    public static final String UDP_FONTSERVER_PREFIX = "udp/";
    public static final String DEFAULT_FONTSERVER_SUFFIX = ":7100";

    /**
     * find() lets other text surround the match. The greedy host group backtracks to the last
     * colon followed by digits, so "tcp/fonthost:7100" gives host "fonthost" and port 7100.
     */
    public static final Pattern FONT_SERVER_URL_PATTERN = Pattern.compile("(tcp)/(\\S+):(\\d+)");

    private final FontServerClientManager clientManager;
    /**
     * Maps each opened font ID to the client that opened it. Each put and remove runs under the
     * wrapper's lock.
     */
    private final Map<FontID, FontServerClient> fonts = Collections.synchronizedMap(new HashMap<FontID, FontServerClient>());

    @Nullable
    public static FontServerFPE create(final String location) {
        // Uses the location as both the element name and the server URL, with no font collection.
        return create(location, location, null);
    }

    @Nullable
    public static FontServerFPE create(final String location, final String serverURL, @Nullable final UUID fontCollectionId) {
        FontServerFPE newfpe = null;
        // Returns null when the URL is empty or uses UDP. It also returns null when the normalized
        // string still fails the pattern, for example a host containing whitespace.
        final String normalizedURL = normalizeAddress(serverURL);
        if (normalizedURL != null) {
            final Matcher _matcher = FONT_SERVER_URL_PATTERN.matcher(normalizedURL);
            if (_matcher.find()) {
                final String _host = _matcher.group(2);
                // Group 3 holds digits only, so parseInt never sees a sign or letters.
                final int _port = Integer.parseInt(_matcher.group(3));
                final InetSocketAddress _address = new InetSocketAddress(_host, _port);
                newfpe = new FontServerFPE(location, _address, fontCollectionId);
            }
        }
        return newfpe;
    }

    /**
     * Normalizes a font server URL by lower-casing it and adding the protocol
     * prefix and the default port when they are missing.
     * If the URL is empty or uses UDP it will return null.
     *
     * @param _addr string from the font server URL box. not null
     * @return normalized string address for the font server, can be null if not enough info was provided
     */
    @Nullable
    public static String normalizeAddress(final String _addr) {
        String t = _addr;

        // Lower-cased first, so prefixes such as "TCP/" or "UDP/" are caught by the checks below.
        t = t.toLowerCase(Locale.getDefault());
        if (t.isEmpty()) {
            logger.info("No font server location entered.");
            return null;
        }

        // Checked before the TCP prefix is added, so "udp/host" is rejected rather than turned
        // into "tcp/udp/host".
        if (t.startsWith(UDP_FONTSERVER_PREFIX)) {
            logger.error("UDP connections to font servers are not supported!");
            return null;
        }

        // Add protocol, if needed
        if (!t.startsWith(TCP_FONTSERVER_PREFIX)) {
            logger.info("Font server location \"" + t + "\" does not contain protocol prefix, adding \"" + TCP_FONTSERVER_PREFIX + '"');
            t = TCP_FONTSERVER_PREFIX + t;
        }

        // Example: "fonthost" becomes "tcp/fonthost", fails the pattern for lack of a port, and is
        // returned as "tcp/fonthost:7100". "fonthost:7000" only gets the prefix.
        Matcher _matcher = FONT_SERVER_URL_PATTERN.matcher(t);
        if (!_matcher.find()) {
            // No port specified, add the default
            logger.info("Font server location \"" + t + "\" does not contain a port number, adding \""
                    + DEFAULT_FONTSERVER_SUFFIX + '"');
            t = t + DEFAULT_FONTSERVER_SUFFIX;
        }
        return t;
    }

    protected FontServerFPE(final String location, final InetSocketAddress address, final UUID fontCollectionId) {
        super(location, fontCollectionId);
        // Each element builds its own manager, so its connection and reconnect timer belong to
        // this element alone.
        this.clientManager = new FontServerClientManager(address);
    }

    public String getHost() {
        return this.clientManager.getAddress().getHostName();
    }

    public int getPort() {
        return this.clientManager.getAddress().getPort();
    }

    @Override
    public OpenFontResult openFont(final String fontName, final BitmapFormat format, final BitmapSources bitmapSources, final FontID id) {
        // Bounds the loop to two passes: the first connection error retries and the second returns
        // an empty result. The retry gets a new client only if the close listener has cleared the
        // old one and the reconnect interval has passed. Otherwise it reuses the same client, or
        // finds none and returns empty.
        int attempt = 1;
        while (true) {
            final FontServerClient client = this.clientManager.getClient(true);
            if (client != null) {
                try {
                    final Font font = client.openFont(fontName, format, id);
                    // Records the owning client so closeFont can later tell whether that
                    // connection is still current.
                    this.fonts.put(font.getFontID(), client);
                    return makeResultAndSetOrigin(font, font.getFontName(), getName(), null);
                } catch (final InterruptedException e) {
                    logger.warn("Thread interrupted while waiting for openFont(" + fontName + ", " + id + ")");
                    // An interrupt ends the call at once with an empty result and no retry.
                    return new OpenFontResult();
                } catch (final FontServerConnectionException e) {
                    final RXError error = e.getError();
                    if (logger.isTraceEnabled() || error.isAlwaysLogged()) {
                        logger.warn("openFont(" + fontName + ", " + id + ") failed due to font server communications error", e);
                    } else {
                        logger.warn("openFont(" + fontName + ", " + id + ") failed due to font server communications error: " + e.getError());
                    }

                    if (attempt > 1) {
                        return new OpenFontResult();
                    }
                    attempt++;
                } catch (final FontServerErrorException e) {
                    final FSErrorCode error = e.getError();
                    // A Name error is logged only at debug level, while any other server error is
                    // a warning. Neither kind is retried.
                    if (error == FSErrorCode.Name) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("openFont(" + fontName + ", " + id + ") failed due to font server error: " + error);
                        }
                    } else {
                        logger.warn("openFont(" + fontName + ", " + id + ") failed due to an unexpected font server error: " + error);
                    }
                    return new OpenFontResult();
                }

            } else {
                logger.debug("openFont({}, {}) failed: no font server connection", fontName, id);
                return new OpenFontResult();
            }
        }
    }

    @Override
    public void closeFont(final FontID aFontID) {
        // The entry is removed before the check, so it is dropped even when its connection has
        // since been replaced.
        final FontServerClient client = this.fonts.remove(aFontID);
        // getClient(false) never connects. The identity test sends the close only over the
        // connection that opened the font, so fonts opened on an earlier connection are simply
        // forgotten.
        if (client != null && client == this.clientManager.getClient(false)) {
            client.closeFont(aFontID);
        }
    }

    @Override
    public FontNames listFonts(final String fontNamePattern, final int maxNames) {
        // Same two-pass retry as openFont: one retry after a connection error, then an empty
        // FontNames.
        int attempt = 1;
        while (true) {
            final FontServerClient client = this.clientManager.getClient(true);
            if (client != null) {
                try {
                    return client.listFonts(fontNamePattern, maxNames);
                } catch (final InterruptedException e) {
                    logger.warn("Thread interrupted while waiting for listFonts(" + fontNamePattern + ", " + maxNames + ")");
                    return new FontNames();
                } catch (final FontServerConnectionException e) {
                    final RXError error = e.getError();
                    if (logger.isTraceEnabled() || error.isAlwaysLogged()) {
                        logger.warn("listFonts(" + fontNamePattern + ", " + maxNames + ") failed due font server communications error", e);
                    } else {
                        logger.warn("listFonts(" + fontNamePattern + ", " + maxNames + ") failed due font server communications error: " + e.getError());
                    }

                    if (attempt > 1) {
                        return new FontNames();
                    }
                    attempt++;
                } catch (final FontServerErrorException e) {
                    final FSErrorCode error = e.getError();
                    // Unlike openFont, every server error here, Name included, is logged as a
                    // warning.
                    logger.warn("listFonts(" + fontNamePattern + ", " + maxNames + ") failed due to an unexpected font server error: " + error);
                    return new FontNames();
                }

            } else {
                logger.debug("listFonts({}, {}) failed: no font server connection", fontNamePattern, maxNames);
                return new FontNames();
            }
        }
    }

    @Override
    public List<FontNameWithInfo> listFontsWithInfo(final BitmapSources bitmapSources, final String fontNamePattern, final int maxNames) {
        // Same two-pass retry pattern. Only the pattern and the limit go to the server;
        // bitmapSources is not passed on.
        int attempt = 1;
        while (true) {
            final FontServerClient client = this.clientManager.getClient(true);
            if (client != null) {
                try {
                    return client.listFontsWithInfo(fontNamePattern, maxNames);
                } catch (final InterruptedException e) {
                    logger.warn("Thread interrupted while waiting for listFontsWithInfo(" + fontNamePattern + ", " + maxNames + ")");
                    // Collections.emptyList() is immutable, so callers must not add to a failed
                    // result.
                    return Collections.emptyList();
                } catch (final FontServerConnectionException e) {
                    final RXError error = e.getError();
                    if (logger.isTraceEnabled() || error.isAlwaysLogged()) {
                        logger.warn("listFontsWithInfo(" + fontNamePattern + ", " + maxNames + ") failed due to font server communications error", e);
                    } else {
                        logger.warn("listFontsWithInfo(" + fontNamePattern + ", " + maxNames + ") failed due to font server communications error: " + e.getError());
                    }

                    if (attempt > 1) {
                        return Collections.emptyList();
                    }
                    attempt++;
                } catch (final FontServerErrorException e) {
                    final FSErrorCode error = e.getError();
                    logger.warn("listFontsWithInfo(" + fontNamePattern + ", " + maxNames + ") failed due to an unexpected font server error: " + error);
                    return Collections.emptyList();
                }

            } else {
                logger.debug("listFontsWithInfo({}, {}) failed: no font server connection", fontNamePattern, maxNames);
                return Collections.emptyList();
            }
        }
    }

    @Override
    public void closed() {
        // Uses getClient(false) so that shutting the element down never opens a new connection
        // just to close it.
        final FontServerClient client = this.clientManager.getClient(false);
        if (client != null) {
            client.close();
        }
    }
}
