/*
 * Runs one X server session in this JVM on a free loopback display and drives it over raw
 * little-endian X11 connections made by the nested X class. It then checks replies and pixels read
 * back with GetImage. startSession builds the node, a misc font collection, a session definition
 * with GLX enabled and the session itself, and must finish before any test runs; stopSession shuts
 * both down afterwards. Each test opens its own connection and makes resource ids from that
 * connection's idBase. It sends requests with X.request and waits for the reply to one sequence
 * number with X.reply, which fails the test on any X error read before that reply.
 */
package com.meldavex.rx.xserver;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.DirectoryFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.service.node.LocalComponentFactoryImpl;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.service.node.font.DomainFontPathElementFactory;
import com.meldavex.rx.service.node.xsession.SessionConfig;
import com.meldavex.rx.session.IFontPathOptions;
import com.meldavex.rx.session.SimpleClientConnectorLocator;
import com.meldavex.rx.session.XSession;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts one X server session on 127.0.0.1, as a node starts a local session, and speaks X11 to it:
 * the predefined atoms the server and its own clients use by fixed id, a scaled font's blank glyph,
 * the XKB compatibility map, XI2 raw events for pointer input, text and drawing requests whose pixels
 * it reads back with GetImage, bit gravity, and GLX single requests (the GL is the build's rxgl
 * stand-in). Needs an AWT display (Xvfb) and the misc fonts of xfonts-base.
 */
class XServerRequestHandlingTest {
    /**
     * Static, so one node and session serve every test; all three are set in startSession.
     */
    private static StandaloneNode node;
    private static XSession session;
    /**
     * Display number chosen by freeDisplay; X connects to TCP port 6000 plus this number.
     */
    private static int display;

    @BeforeAll
    static void startSession() throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        // Aborts the whole class before any socket or session exists if a time-limited evaluation
        // has expired.
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        // Chosen before the session exists: freeDisplay only probes the port and releases it, and
        // the number is handed to the definition below.
        display = freeDisplay();
        node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        // The collection gets a random id because the definition's font path refers to it by that
        // id further down.
        final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
        misc.setId(UUID.randomUUID());
        misc.setCatalogName("misc");
        // The only font source: tests that open -misc-fixed fonts depend on this directory holding
        // the misc fonts.
        misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));
        final List<FontCollectionElement> collections = Collections.<FontCollectionElement>singletonList(misc);
        final XSessionElement definition = XSessionElement.create(false);
        definition.setDisplayNumber(display);
        // The session is told to require this exact display number, which the X connections rely
        // on when they open port 6000 + display.
        definition.setRequireDisplayNumberEnabled(true);
        definition.setRemoteIPAllowed(false);
        // Enabled because the GLX test fails in X.extension if QueryExtension reports GLX absent.
        definition.getGLXExtension().setEnabled(true);
        // The default font path is replaced by a single reference to the misc collection, by the
        // same id as the collection passed to the font factory below.
        definition.getFontPathElements().clear();
        definition.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));
        final OriginatingDefaults defaults = OriginatingDefaults.build(SystemMetrics.create(), definition);
        // Each option is read from the definition on every call rather than copied, so it reflects
        // the definition's current values.
        final IFontPathOptions options = new IFontPathOptions() {
            @Override public boolean isTreatFontServerAsInvalidFPE() { return definition.isTreatFontServerAsInvalidFPE(); }
            @Override public boolean isDiscardInvalidFontPath() { return definition.isDiscardInvalidFontPath(); }
            @Override public boolean isSendErrorOnInvalidFontPath() { return definition.isSendErrorOnInvalidFontPath(); }
        };
        final DomainFontPathElementFactory fonts = DomainFontPathElementFactory.getInstance(node.getFontCollectionManager(),
                defaults.getDefaultFontResolution(), collections, options, definition);
        final RxUserPrincipal user = node.getPrincipal();
        final UUID instance = UUID.randomUUID();
        final SessionConfig config = new SessionConfig(user, user, "test", instance, definition, ColorSchemeElement.createDefault(),
                KeyboardMapElement.createDefault(), fonts, XDMCPConfigElement.createTypeNONE());
        final LocalComponentFactoryImpl components = new LocalComponentFactoryImpl(node.getLocation(), node.getServerManager(),
                node.getClientConnectorManager(), definition.getId(), instance, user, false);
        // The connector locator is built from the same component factory the session itself
        // receives.
        session = new XSession(config, defaults, components,
                new SimpleClientConnectorLocator(ClientConnectorFactory.getInstance(components)));
        // initCore, initEndPoints and start run in this order; the tests can connect only after
        // start has returned.
        session.initCore();
        session.initEndPoints();
        session.start();
    }

    @AfterAll
    static void stopSession() {
        // The null checks cover a startSession that threw part way through, leaving one or both
        // fields unassigned.
        if (session != null) {
            session.shutdown();
        }
        if (node != null) {
            node.shutdown();
        }
    }

    @Test
    void fixedAtomIdsNameTheAtomsTheirCallersUse() throws Exception {
        try (X x = new X(display)) {
            // Each pair holds an id and the name that GetAtomName, core request 17, must return
            // for it.
            final Object[][] atoms = {{80, "COMPOUND_TEXT"}, {84, "TARGETS"}, {88, "CLIPBOARD"}, {95, "WM_DELETE_WINDOW"},
                    {96, "WM_PROTOCOLS"}, {99, "WM_TAKE_FOCUS"}, {117, "SEL_DATA"}, {118, "INCR"}, {138, "UTF8_STRING"},
                    {141, "KEYBOARD"}, {142, "MOUSE"}, {159, "_NET_WM_NAME"}, {167, "_MOTIF_WM_OFFSET"}};
            for (Object[] atom : atoms) {
                final ByteBuffer reply = x.reply(x.request(17, 0, x.body(4).putInt((Integer) atom[0])));
                // GetAtomName's reply has the name length as a CARD16 at byte 8 and the name from
                // byte 32. The 13-byte COMPOUND_TEXT, for example, occupies bytes 32 to 44.
                final int length = reply.getShort(8) & 0xFFFF;
                assertEquals(atom[1], new String(reply.array(), 32, length, StandardCharsets.ISO_8859_1), "atom " + atom[0]);
            }
            // An atom a client interns takes the first id after the predefined ones.
            final ByteBuffer interned = x.reply(x.request(16, 0, x.string("NEW_ATOM")));
            assertTrue(interned.getInt(8) > 171, "a newly interned atom got id " + interned.getInt(8));
        }
    }

    @Test
    void closedXorPolylineOnARedirectedWindowKeepsItsFirstPoint() throws Exception {
        try (X x = new X(display)) {
            final int composite = x.extension("Composite");
            // Composite QueryVersion asking for 0.4; waiting for its reply fails the test here if
            // the server answers with an error.
            x.reply(x.request(composite, 0, x.body(8).putInt(0).putInt(4)));
            final int window = x.idBase + 1;
            final int gc = x.idBase + 2;
            // A black 20x20 window at (30,30), redirected by hand so it draws on a surface of its own
            x.request(1, 0, x.body(32).putInt(window).putInt(x.root).putShort((short) 30).putShort((short) 30)
                    .putShort((short) 20).putShort((short) 20).putShort((short) 0).putShort((short) 1).putInt(0)
                    .putInt(1 << 1).putInt(0));
            // Composite request 1 with update mode 1 is sent before MapWindow (core 8), so the
            // window is redirected before it is first shown.
            x.request(composite, 1, x.body(8).putInt(window).put((byte) 1));
            x.request(8, 0, x.body(4).putInt(window));
            // GXxor with a white foreground, and the closed PolyLine (2,2)-(10,2)-(10,10)-(2,2)
            x.request(55, 0, x.body(20).putInt(gc).putInt(window).putInt(1 | 1 << 2).putInt(6).putInt(0xFFFFFF));
            // PolyLine (core 65) in origin mode with four points, the last equal to the first, so
            // the closing segment ends where the first one starts.
            x.request(65, 0, x.body(24).putInt(window).putInt(gc).putShort((short) 2).putShort((short) 2)
                    .putShort((short) 10).putShort((short) 2).putShort((short) 10).putShort((short) 10)
                    .putShort((short) 2).putShort((short) 2));
            // GetImage (core 73) in format 2, ZPixmap, of the whole 20x20 window with plane mask
            // -1 for all planes. At depth 24 each pixel takes 4 bytes, starting after the 32-byte
            // reply header.
            final ByteBuffer image = x.reply(x.request(73, 2, x.body(16).putInt(window).putShort((short) 0)
                    .putShort((short) 0).putShort((short) 20).putShort((short) 20).putInt(-1)));
            // Pixel (6,2): row 2, column 6, at offset 32 + (2*20 + 6)*4 = 216.
            assertEquals(0xFFFFFF, image.getInt(32 + (2 * 20 + 6) * 4) & 0xFFFFFF, "a point of the first segment");
            // Xor onto black gives white only after an odd number of draws. If both the first and
            // the last segment drew (2,2), it would be black again.
            assertEquals(0xFFFFFF, image.getInt(32 + (2 * 20 + 2) * 4) & 0xFFFFFF, "the first point, where the polyline closes");
        }
    }

    @Test
    void bitmapWiderThanAWordPutAboveThePixmapKeepsItsRows() throws Exception {
        try (X x = new X(display)) {
            final int pixmap = x.idBase + 1;
            final int gc = x.idBase + 2;
            // CreatePixmap (core 53) with depth 24 in the data byte, 64x2. Only two rows exist to
            // receive the three image rows.
            x.request(53, 24, x.body(12).putInt(pixmap).putInt(x.root).putShort((short) 64).putShort((short) 2));
            // Foreground white and background 0: in an XYBitmap put, set bits paint white and
            // clear bits paint 0.
            x.request(55, 0, x.body(20).putInt(gc).putInt(pixmap).putInt(1 << 2 | 1 << 3).putInt(0xFFFFFF).putInt(0));
            // PutImage XYBitmap 64x3 at (0,-1), rows of 8 bytes: left half set, right half set, all set
            x.request(72, 0, x.body(44).putInt(pixmap).putInt(gc).putShort((short) 64).putShort((short) 3)
                    .putShort((short) 0).putShort((short) -1).put((byte) 0).put((byte) 1).putShort((short) 0)
                    .putInt(-1).putInt(0).putInt(0).putInt(-1).putInt(-1).putInt(-1));
            // Both pixmap rows read back. With y = -1 the first image row is clipped away, so
            // pixmap row 0 holds image row 1 (right half set) and pixmap row 1 holds image row 2
            // (all set).
            final ByteBuffer image = x.reply(x.request(73, 2, x.body(16).putInt(pixmap).putShort((short) 0)
                    .putShort((short) 0).putShort((short) 64).putShort((short) 2).putInt(-1)));
            // Column 10 of pixmap row 0, at offset 32 + 10*4. It falls in the first 4 bytes of
            // image row 1, which are clear, so it takes the background 0.
            assertEquals(0, image.getInt(32 + 10 * 4) & 0xFFFFFF, "row 1, left half");
            assertEquals(0xFFFFFF, image.getInt(32 + 40 * 4) & 0xFFFFFF, "row 1, right half");
            // Pixmap row 1 starts 64 pixels in, so its column 10 is at 32 + 74*4 = 328.
            assertEquals(0xFFFFFF, image.getInt(32 + (64 + 10) * 4) & 0xFFFFFF, "row 2, left half");
        }
    }

    @Test
    void xyPixmapPutAfterAZPixmapPutDrawsItsOwnPixels() throws Exception {
        try (X x = new X(display)) {
            final int pixmap = x.idBase + 1;
            final int gc = x.idBase + 2;
            // A 2x1 pixmap of depth 24: pixel 0 receives the ZPixmap put and pixel 1 the XYPixmap
            // put.
            x.request(53, 24, x.body(12).putInt(pixmap).putInt(x.root).putShort((short) 2).putShort((short) 1));
            // CreateGC with an empty value mask keeps the default copy function and all planes, so
            // each put stores its pixels unchanged.
            x.request(55, 0, x.body(12).putInt(gc).putInt(pixmap).putInt(0));
            // PutImage ZPixmap of a blue pixel at (0,0), then XYPixmap of a green pixel at (1,0): 24
            // planes of one padded row each, the most significant plane first
            x.request(72, 2, x.body(24).putInt(pixmap).putInt(gc).putShort((short) 1).putShort((short) 1)
                    .putShort((short) 0).putShort((short) 0).put((byte) 0).put((byte) 24).putShort((short) 0).putInt(0x0000FF));
            // XYPixmap body: 20 fixed bytes, then 24 planes of one 1-pixel row each, padded to 4
            // bytes, for 20 + 96 = 116 bytes.
            final ByteBuffer xy = x.body(20 + 24 * 4).putInt(pixmap).putInt(gc).putShort((short) 1).putShort((short) 1)
                    .putShort((short) 1).putShort((short) 0).put((byte) 0).put((byte) 24).putShort((short) 0);
            for (int plane = 23; plane >= 0; plane--) {
                // Planes are written from 23 down to 0. Only planes 8 to 15 are all ones, so the
                // pixel's value is 0x00FF00.
                xy.putInt(plane >= 8 && plane < 16 ? -1 : 0);
            }
            x.request(72, 1, xy);
            final ByteBuffer image = x.reply(x.request(73, 2, x.body(16).putInt(pixmap).putShort((short) 0)
                    .putShort((short) 0).putShort((short) 2).putShort((short) 1).putInt(-1)));
            // In the ZPixmap reply, pixel 0 is at byte 32 and pixel 1 at byte 36.
            assertEquals(0x0000FF, image.getInt(32) & 0xFFFFFF, "the ZPixmap pixel");
            assertEquals(0x00FF00, image.getInt(36) & 0xFFFFFF, "the XYPixmap pixel");
        }
    }

    @Test
    void blankGlyphOfAScaledFontKeepsItsWidth() throws Exception {
        try (X x = new X(display)) {
            // No misc font is 40 pixels high, so the server scales one; its space has no bits.
            final byte[] name = "-misc-fixed-medium-r-normal--40-*-*-*-c-*-iso8859-1".getBytes(StandardCharsets.ISO_8859_1);
            // OpenFont (core 45): font id, name length, two pad bytes, then the name padded to 4
            // bytes. The 51-byte name makes the body 8 + 52 = 60.
            x.request(45, 0, x.body(8 + (name.length + 3) / 4 * 4).putInt(x.idBase)
                    .putShort((short) name.length).putShort((short) 0).put(name));
            final ByteBuffer font = x.reply(x.request(47, 0, x.body(4).putInt(x.idBase)));
            // QueryFont's reply has 60 bytes before its font properties, the property count as a
            // CARD16 at byte 46 and 8 bytes per property. The 12-byte character infos follow the
            // properties.
            final int charInfos = 60 + 8 * (font.getShort(46) & 0xFFFF);
            // min-char-or-byte2 at byte 40 is the first code that has an info, so character c uses
            // entry c - first.
            final int first = font.getShort(40) & 0xFFFF;
            // Width is the third field of a character info, at byte 4 of its 12 bytes. With first
            // = 32, for example, 'A' is entry 33, at charInfos + 400.
            final int widthA = font.getShort(charInfos + 12 * ('A' - first) + 4);
            assertTrue(widthA > 0, "width of A " + widthA);
            // In this monospaced font a blank glyph must keep the same advance as A.
            assertEquals(widthA, font.getShort(charInfos + 12 * (' ' - first) + 4), "width of the space");
        }
    }

    @Test
    void aStippleThirtyTwoPixelsWideIsDrawnByAPolygonFill() throws Exception {
        try (X x = new X(display)) {
            final int stipple = x.idBase + 1, target = x.idBase + 2, bitmapGc = x.idBase + 3, gc = x.idBase + 4;
            // CreatePixmap: a 32x1 bitmap whose first 8 pixels are set, and a 64x1 pixmap of depth 24 cleared to 0
            x.request(53, 1, x.body(12).putInt(stipple).putInt(x.root).putShort((short) 32).putShort((short) 1));
            x.request(53, 24, x.body(12).putInt(target).putInt(x.root).putShort((short) 64).putShort((short) 1));
            // bitmapGc starts with foreground 0 (mask 0x4), so the first fill clears all 32
            // stipple pixels. ChangeGC (core 56) then sets foreground 1, and the second fill sets
            // only the first 8.
            x.request(55, 0, x.body(16).putInt(bitmapGc).putInt(stipple).putInt(0x4).putInt(0));
            x.request(70, 0, x.body(16).putInt(stipple).putInt(bitmapGc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 32).putShort((short) 1));
            x.request(56, 0, x.body(12).putInt(bitmapGc).putInt(0x4).putInt(1));
            x.request(70, 0, x.body(16).putInt(stipple).putInt(bitmapGc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 8).putShort((short) 1));
            // The target pixmap is cleared to 0 by a full-row fill with its own GC, before this GC
            // gets the stipple.
            x.request(55, 0, x.body(16).putInt(gc).putInt(target).putInt(0x4).putInt(0));
            x.request(70, 0, x.body(16).putInt(target).putInt(gc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 64).putShort((short) 1));
            // ChangeGC: foreground, fill-style Stippled, stipple; then FillPoly over the whole row
            x.request(56, 0, x.body(20).putInt(gc).putInt(0x4 | 0x100 | 0x800).putInt(0x123456).putInt(2).putInt(stipple));
            // FillPoly (core 69): shape 2 and coordinate mode 0, then the corners (0,0), (64,0),
            // (64,1) and (0,1) of the single row. The body is 12 + 4*4 = 28 bytes.
            x.request(69, 0, x.body(28).putInt(target).putInt(gc).put((byte) 2).put((byte) 0).putShort((short) 0)
                    .putShort((short) 0).putShort((short) 0).putShort((short) 64).putShort((short) 0)
                    .putShort((short) 64).putShort((short) 1).putShort((short) 0).putShort((short) 1));
            // GetImage, ZPixmap: 32 bits a pixel
            final ByteBuffer image = x.reply(x.request(73, 2, x.body(16).putInt(target).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 64).putShort((short) 1).putInt(-1)));
            // The stipple origin is at its default 0,0, so the 32-wide stipple repeats from column
            // 32. Columns 0-7 and 32-39 take the foreground while 8-31 and 40-63 stay 0; the list
            // checks both edges of each run.
            for (int column : new int[] {0, 7, 8, 31, 32, 39, 40, 63}) {
                assertEquals(column % 32 < 8 ? 0x123456 : 0, image.getInt(32 + 4 * column) & 0xFFFFFF, "pixel " + column);
            }
        }
    }

    @Test
    void compatibilityMapHasTheSymbolInterpretationsOfGetKbdByName() throws Exception {
        try (X x = new X(display)) {
            final int xkb = x.extension("XKEYBOARD");
            // XKB UseExtension asking for 1.0; its reply arrives before GetCompatMap is sent.
            x.reply(x.request(xkb, 0, x.body(4).putShort((short) 1).putShort((short) 0)));
            // GetCompatMap: use-core-keyboard, no groups, all symbol interpretations
            final ByteBuffer compat = x.reply(x.request(xkb, 10,
                    x.body(8).putShort((short) 0x100).put((byte) 0).put((byte) 1).putShort((short) 0).putShort((short) 0)));
            // nSI, the number of interpretations returned, is at byte 12; nTotalSI, the number the
            // map holds, is at byte 14.
            final int nSI = compat.getShort(12) & 0xFFFF;
            final int nTotalSI = compat.getShort(14) & 0xFFFF;
            assertTrue(nSI > 0, "symbol interpretations returned");
            assertEquals(nTotalSI, nSI);
            // Each symbol interpretation is 16 bytes and no group entries were asked for, so the
            // reply length at byte 4, in 4-byte units, covers exactly nSI*16 bytes. For example,
            // 40 interpretations give 640 bytes, a length of 160.
            assertEquals(nSI * 16, compat.getInt(4) * 4, "reply length holds the interpretations");
        }
    }

    @Test
    void windowContentFollowsItsBitGravityWhenTheWindowMovesAsItGrows() throws Exception {
        try (X x = new X(display)) {
            final int window = x.idBase + 1;
            final int gc = x.idBase + 2;
            // CreateWindow 40x20 at 10,10: white background, bit gravity East
            x.request(1, 0, x.body(36).putInt(window).putInt(x.root).putShort((short) 10).putShort((short) 10)
                    .putShort((short) 40).putShort((short) 20).putShort((short) 0).putShort((short) 1).putInt(0)
                    .putInt(0x2 | 0x10).putInt(0xFFFFFF).putInt(6));
            // MapWindow; the fill below is drawn into the mapped window.
            x.request(8, 0, x.body(4).putInt(window));
            x.request(55, 0, x.body(16).putInt(gc).putInt(window).putInt(0x4).putInt(0xFF0000));
            // PolyFillRectangle (core 70) of an 8x8 red square at 30,5, covering columns 30 to 37
            // and rows 5 to 12 before the move.
            x.request(70, 0, x.body(16).putInt(window).putInt(gc).putShort((short) 30).putShort((short) 5)
                    .putShort((short) 8).putShort((short) 8));
            // ConfigureWindow: x 20 and width 50, so the right edge moves 20 and the content with it
            x.request(12, 0, x.body(16).putInt(window).putShort((short) 0x5).putShort((short) 0).putInt(20).putInt(50));
            // East gravity shifts the contents by the whole width change, 50 - 40 = 10, so the
            // square's column 31 becomes 41.
            assertEquals(0xFF0000, pixelAt(x, window, 41, 6), "the square 10 further right in the window");
            // Column 31 is no longer covered after the shift and shows the white background.
            assertEquals(0xFFFFFF, pixelAt(x, window, 31, 6), "background where the square was");
        }
    }

    @Test
    void copyPlaneFromBeyondTheSourceEdgeKeepsTheSourceOffset() throws Exception {
        try (X x = new X(display)) {
            final int window = x.idBase + 1;
            final int plane = x.idBase + 2;
            final int bitGc = x.idBase + 3;
            final int gc = x.idBase + 4;
            // 40x40 white window; a 12x12 bitmap whose only set bits are the 3x3 square at 0,0
            x.request(1, 0, x.body(32).putInt(window).putInt(x.root).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 40).putShort((short) 40).putShort((short) 0).putShort((short) 1).putInt(0)
                    .putInt(0x2).putInt(0xFFFFFF));
            x.request(8, 0, x.body(4).putInt(window));
            // CreatePixmap with depth 1 in the data byte: a 12x12 bitmap on the window's screen.
            x.request(53, 1, x.body(12).putInt(plane).putInt(window).putShort((short) 12).putShort((short) 12));
            x.request(55, 0, x.body(16).putInt(bitGc).putInt(plane).putInt(0x4).putInt(0));
            x.request(70, 0, x.body(16).putInt(plane).putInt(bitGc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 12).putShort((short) 12));
            // As in the stipple test, foreground 0 clears the whole bitmap, then foreground 1 and
            // a 3x3 fill set only the square at 0,0.
            x.request(56, 0, x.body(12).putInt(bitGc).putInt(0x4).putInt(1));
            x.request(70, 0, x.body(16).putInt(plane).putInt(bitGc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 3).putShort((short) 3));
            // red foreground, blue background, no graphics exposures
            x.request(55, 0, x.body(24).putInt(gc).putInt(window).putInt(0x4 | 0x8 | 0x10000)
                    .putInt(0xFF0000).putInt(0x0000FF).putInt(0));
            // CopyPlane of plane 1 from -4,-3, 16x16, to 10,10: bitmap pixel 0,0 lands on 14,13
            x.request(63, 0, x.body(28).putInt(plane).putInt(window).putInt(gc).putShort((short) -4).putShort((short) -3)
                    .putShort((short) 10).putShort((short) 10).putShort((short) 16).putShort((short) 16).putInt(1));
            // Destination (14,13) is (10,10) minus the source origin (-4,-3); source (0,0) is a
            // set bit, so it is drawn in the foreground.
            assertEquals(0xFF0000, pixelAt(x, window, 14, 13), "set bit 0,0");
            // (17,13) maps to source (3,0), just right of the square; a clear bit is drawn in the
            // background, blue.
            assertEquals(0x0000FF, pixelAt(x, window, 17, 13), "clear bit 3,0");
            // (10,10) maps to source (-4,-3), outside the 12x12 bitmap, where nothing is drawn, so
            // the window's white remains.
            assertEquals(0xFFFFFF, pixelAt(x, window, 10, 10), "beyond the bitmap, left as it was");
        }
    }

    @Test
    void zeroWidthLineIsDrawnThroughTheStipple() throws Exception {
        try (X x = new X(display)) {
            final int window = x.idBase + 1;
            final int stipple = x.idBase + 2;
            final int bitGc = x.idBase + 3;
            final int gc = x.idBase + 4;
            x.request(1, 0, x.body(32).putInt(window).putInt(x.root).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 30).putShort((short) 10).putShort((short) 0).putShort((short) 1).putInt(0)
                    .putInt(0x2).putInt(0xFFFFFF));
            x.request(8, 0, x.body(4).putInt(window));
            // 2x1 stipple: the left bit set, the right one clear
            x.request(53, 1, x.body(12).putInt(stipple).putInt(window).putShort((short) 2).putShort((short) 1));
            // The 2x1 bitmap is cleared with foreground 0, then ChangeGC to foreground 1 and a 1x1
            // fill set pixel 0 only.
            x.request(55, 0, x.body(16).putInt(bitGc).putInt(stipple).putInt(0x4).putInt(0));
            x.request(70, 0, x.body(16).putInt(stipple).putInt(bitGc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 2).putShort((short) 1));
            x.request(56, 0, x.body(12).putInt(bitGc).putInt(0x4).putInt(1));
            x.request(70, 0, x.body(16).putInt(stipple).putInt(bitGc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 1).putShort((short) 1));
            // red, line width 0, solid line style, fill style Stippled
            x.request(55, 0, x.body(28).putInt(gc).putInt(window).putInt(0x4 | 0x10 | 0x100 | 0x800)
                    .putInt(0xFF0000).putInt(0).putInt(2).putInt(stipple));
            // One PolyLine segment from (2,2) to (20,2); drawable, GC and two points make a
            // 16-byte body.
            x.request(65, 0, x.body(16).putInt(window).putInt(gc).putShort((short) 2).putShort((short) 2)
                    .putShort((short) 20).putShort((short) 2));
            // The 2-pixel stipple repeats from origin 0, so even columns fall under the set bit:
            // column 4 is red and column 5 stays white.
            assertEquals(0xFF0000, pixelAt(x, window, 4, 2), "pixel under a set stipple bit");
            assertEquals(0xFFFFFF, pixelAt(x, window, 5, 2), "pixel under a clear stipple bit");
        }
    }

    /** One pixel of a drawable, by GetImage in ZPixmap format, without its alpha byte. */
    private static int pixelAt(X x, int drawable, int px, int py) throws IOException {
        // A 1x1 ZPixmap GetImage at (px,py) with plane mask -1. The one pixel is the 4 bytes at
        // offset 32, and the mask below drops their top byte.
        final ByteBuffer image = x.reply(x.request(73, 2, x.body(16).putInt(drawable).putShort((short) px)
                .putShort((short) py).putShort((short) 1).putShort((short) 1).putInt(-1)));
        return image.getInt(32) & 0xFFFFFF;
    }

    @Test
    void rawMotionIsDeliveredToAClientSelectingItOnTheRoot() throws Exception {
        try (X x = new X(display)) {
            final int xi = x.extension("XInputExtension");
            // XIQueryVersion, XI minor 47, announcing 2.2 before any XI2 request is sent.
            x.reply(x.request(xi, 47, x.body(4).putShort((short) 2).putShort((short) 2)));
            // XISelectEvents: root window, all master devices, RawMotion (17)
            x.request(xi, 46, x.body(16).putInt(x.root).putShort((short) 1).putShort((short) 0)
                    .putShort((short) 1).putShort((short) 1).putInt(1 << 17));
            final int xtest = x.extension("XTEST");
            // FakeInput: MotionNotify, absolute, to 40,30 on the root
            final ByteBuffer motion = x.body(32).put((byte) 6).put((byte) 0).putShort((short) 0).putInt(0).putInt(x.root);
            // Skips the unused bytes 12 to 19 so the coordinates land at 20 and 22.
            motion.position(20);
            motion.putShort((short) 40).putShort((short) 30);
            x.request(xtest, 2, motion);
            // Reads until a GenericEvent of the XI extension arrives, dropping core events and
            // replies; any X error fails the test.
            final ByteBuffer event = x.generic(xi);
            // A GenericEvent's evtype is the CARD16 at byte 8.
            assertEquals(17, event.getShort(8), "XI2 event type RawMotion");
        }
    }

    @Test
    void rootBackgroundSetToParentRelativeIsAccepted() throws Exception {
        try (X x = new X(display)) {
            // ChangeWindowAttributes on the root: background-pixmap ParentRelative (1)
            x.request(2, 0, x.body(12).putInt(x.root).putInt(0x1).putInt(1));
            // GetInputFocus: its reply comes after any error, and only while the client is connected
            x.reply(x.request(43, 0, x.body(0)));
        }
    }

    @Test
    void relativeMotionBesideABarrierDrawnUpwardsIsNotStopped() throws Exception {
        try (X x = new X(display)) {
            final int xfixes = x.extension("XFIXES");
            // XFIXES QueryVersion asking for 5.0, the version that defines pointer barriers.
            x.reply(x.request(xfixes, 0, x.body(8).putInt(5).putInt(0)));
            // CreatePointerBarrier on the root: x 100 from y 300 up to y 100, directions 0xF
            x.request(xfixes, 31, x.body(24).putInt(x.idBase + 1).putInt(x.root).putShort((short) 100)
                    .putShort((short) 300).putShort((short) 100).putShort((short) 100).putInt(0xF));
            final int xtest = x.extension("XTEST");
            // FakeInput MotionNotify: absolute to 50,400, below the barrier, then 100 to the right
            final ByteBuffer absolute = x.body(32).put((byte) 6).put((byte) 0).putShort((short) 0).putInt(0).putInt(x.root);
            absolute.position(20);
            absolute.putShort((short) 50).putShort((short) 400);
            // Places the pointer at 50,400 first; y 400 lies below the barrier's span from y 100
            // to 300.
            x.request(xtest, 2, absolute);
            // Detail 1 makes this motion relative: +100 in x and 0 in y from 50,400.
            final ByteBuffer relative = x.body(32).put((byte) 6).put((byte) 1).putShort((short) 0).putInt(0).putInt(x.root);
            relative.position(20);
            relative.putShort((short) 100).putShort((short) 0);
            x.request(xtest, 2, relative);
            // QueryPointer on the root
            final ByteBuffer pointer = x.reply(x.request(38, 0, x.body(4).putInt(x.root)));
            // root-x is the INT16 at byte 16 of QueryPointer's reply. 50 + 100 = 150 shows that
            // the barrier at x 100 did not stop a path that never enters its span.
            assertEquals(150, pointer.getShort(16), "pointer x");
        }
    }

    @Test
    void selectionNotifySentToThePointerWindowKeepsTheClient() throws Exception {
        // A server error, or a dropped connection, surfaces in the GetInputFocus round trip: reply
        // fails on the error, and a closed socket raises an exception.
        try (X x = new X(display)) {
            // SendEvent to PointerWindow (0), no propagation, empty mask: a SelectionNotify (31)
            // for requestor root, selection PRIMARY, target STRING, property None
            x.request(25, 0, x.body(40).putInt(0).putInt(0).put((byte) 31).put((byte) 0).putShort((short) 0)
                    .putInt(0).putInt(x.root).putInt(1).putInt(31).putInt(0));
            // GetInputFocus: answered only if the client is still connected
            x.reply(x.request(43, 0, x.body(0)));
        }
    }

    @Test
    void polyTextTakesTwoFontChangesInARow() throws Exception {
        try (X x = new X(display)) {
            final int font = x.idBase + 1;
            final int gc = x.idBase + 2;
            final byte[] name = "-misc-fixed-medium-r-normal--13-*-*-*-c-*-iso8859-1".getBytes(StandardCharsets.ISO_8859_1);
            // OpenFont of the 13-pixel misc fixed font, under the id used by both font-change
            // items.
            x.request(45, 0, x.body(8 + (name.length + 3) / 4 * 4).putInt(font)
                    .putShort((short) name.length).putShort((short) 0).put(name));
            // CreateGC (core 55) on the root with no values; the text request below needs a GC.
            x.request(55, 0, x.body(12).putInt(gc).putInt(x.root).putInt(0));
            // PolyText8 on the root: a font change, another font change, then the text "ab"
            final ByteBuffer items = x.body(28).putInt(x.root).putInt(gc).putShort((short) 10).putShort((short) 20);
            // A font-change item is 0xFF followed by the font id, most significant byte first
            // whatever the connection's byte order, so the buffer switches to big-endian here. The
            // text item is its length 2, delta 0, then the two bytes.
            items.order(ByteOrder.BIG_ENDIAN).put((byte) 0xFF).putInt(font).put((byte) 0xFF).putInt(font)
                    .put((byte) 2).put((byte) 0).put((byte) 'a').put((byte) 'b');
            // If either font change is rejected, the error precedes the GetInputFocus reply, and
            // reply fails the test on it.
            x.request(74, 0, items);
            // GetInputFocus: its reply comes after any error for the PolyText8
            x.reply(x.request(43, 0, x.body(0)));
        }
    }

    @Test
    void radialGradientWithoutRepeatLeavesTheOutsideOfItsOuterCircleAlone() throws Exception {
        try (X x = new X(display)) {
            final int render = x.extension("RENDER");
            final int pixmap = x.idBase + 1, gc = x.idBase + 2, picture = x.idBase + 3, gradient = x.idBase + 4;
            // QueryVersion 0.11, then the first direct picture format of depth 24 from QueryPictFormats
            x.reply(x.request(render, 0, x.body(8).putInt(0).putInt(11)));
            // QueryPictFormats: the PICTFORMINFO list starts at byte 32 with 28 bytes per entry,
            // type at +4 (1 is direct) and depth at +5.
            final ByteBuffer formats = x.reply(x.request(render, 1, x.body(0)));
            int at = 32;
            // Steps entry by entry until a direct format of depth 24; its format id is the first 4
            // bytes of that entry.
            while (formats.get(at + 4) != 1 || formats.get(at + 5) != 24) {
                at += 28;
            }
            // A white 20x20 pixmap of depth 24 with an x8r8g8b8 picture
            x.request(53, 24, x.body(12).putInt(pixmap).putInt(x.root).putShort((short) 20).putShort((short) 20));
            x.request(55, 0, x.body(16).putInt(gc).putInt(pixmap).putInt(0x4).putInt(0xFFFFFF));
            x.request(70, 0, x.body(16).putInt(pixmap).putInt(gc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 20).putShort((short) 20));
            // CreatePicture, RENDER minor 4, on the pixmap with the found format and an empty
            // value mask.
            x.request(render, 4, x.body(16).putInt(picture).putInt(pixmap).putInt(formats.getInt(at)).putInt(0));
            // CreateRadialGradient: both circles centred on 5,5, inner radius 0, outer radius 4, opaque red to blue
            x.request(render, 35, x.body(56).putInt(gradient).putInt(5 << 16).putInt(5 << 16).putInt(5 << 16).putInt(5 << 16)
                    .putInt(0).putInt(4 << 16).putInt(2).putInt(0).putInt(1 << 16)
                    .putShort((short) -1).putShort((short) 0).putShort((short) 0).putShort((short) -1)
                    .putShort((short) 0).putShort((short) 0).putShort((short) -1).putShort((short) -1));
            // Composite Over from the gradient onto the whole pixmap
            x.request(render, 8, x.body(32).put((byte) 3).put(new byte[3]).putInt(gradient).putInt(0).putInt(picture)
                    .putLong(0).putShort((short) 0).putShort((short) 0).putShort((short) 20).putShort((short) 20));
            // White (the gradient's sampling may leave a trace of alpha), not the blue of the last stop
            final int outside = pixelAt(x, pixmap, 15, 15);
            // (15,15) lies about 14.1 pixels from the centre 5,5, far beyond radius 4. A red
            // channel of at least 0xF0 rules out the blue of the last stop, whose red is 0.
            assertTrue((outside >> 16) >= 0xF0, "a pixel far outside the outer circle: " + Integer.toHexString(outside));
        }
    }

    @Test
    void attachedObjectsReplyCarriesOnlyTheObjectsTheGLReturns() throws Exception {
        try (X x = new X(display)) {
            final int glx = x.extension("GLX");
            // QueryVersion 1.4, GetVisualConfigs of screen 0, then a context on its first visual, made current on the root
            x.reply(x.request(glx, 7, x.body(8).putInt(1).putInt(4)));
            // GetVisualConfigs (GLX 14) for screen 0: the first config's first property, the
            // visual id, is at byte 32.
            final int visual = x.reply(x.request(glx, 14, x.body(4).putInt(0))).getInt(32);
            final int context = x.idBase + 1;
            // CreateContext (GLX 3): context id, visual, screen 0, no share list, not direct.
            x.request(glx, 3, x.body(20).putInt(context).putInt(visual).putInt(0).putInt(0).putInt(0));
            // MakeCurrent (GLX 5) on the root with old tag 0. The context tag at byte 8 of the
            // reply is what the single request below must carry.
            final int tag = x.reply(x.request(glx, 5, x.body(12).putInt(x.root).putInt(context).putInt(0))).getInt(8);
            // GetAttachedObjectsARB of container 1, up to 16 objects: the GL gives none
            final ByteBuffer reply = x.reply(x.request(glx, 0xad, x.body(12).putInt(tag).putInt(1).putInt(16)));
            // The object count is at byte 12. An empty list must also give a reply length of 0,
            // with no object ids after the header.
            assertEquals(0, reply.getInt(12), "object count");
            assertEquals(0, reply.getInt(4), "reply length in 4-byte units");
        }
    }

    /**
     * A mapped window made a save-under, and another save-under window mapped away from it: moved
     * over a window that selects Exposure, the first one keeps what is drawn beneath it, which that
     * window has back when the save-under window is unmapped.
     */
    @Test
    void windowMovedOverAfterSaveUnderIsSetKeepsWhatIsDrawnBeneathIt() throws Exception {
        try (X x = new X(display)) {
            final int under = x.idBase + 1, over = x.idBase + 2, other = x.idBase + 3, gc = x.idBase + 4;
            // A white 40x40 window selecting Exposure, and a blue 20x20 window beside it, both mapped
            x.request(1, 0, x.body(36).putInt(under).putInt(x.root).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 40).putShort((short) 40).putShort((short) 0).putShort((short) 1).putInt(0)
                    .putInt(0x2 | 0x800).putInt(0xFFFFFF).putInt(0x8000));
            x.request(1, 0, x.body(32).putInt(over).putInt(x.root).putShort((short) 60).putShort((short) 60)
                    .putShort((short) 20).putShort((short) 20).putShort((short) 0).putShort((short) 1).putInt(0)
                    .putInt(0x2).putInt(0x0000FF));
            // Both windows are mapped before the blue one gets save-under, so the attribute is set
            // on a window already shown.
            x.request(8, 0, x.body(4).putInt(under));
            x.request(8, 0, x.body(4).putInt(over));
            // ChangeWindowAttributes: save-under on the blue window; then a save-under window away from both
            x.request(2, 0, x.body(12).putInt(over).putInt(0x400).putInt(1));
            // A second save-under window at 200,200 overlaps neither of the others and is mapped
            // before the move.
            x.request(1, 0, x.body(32).putInt(other).putInt(x.root).putShort((short) 200).putShort((short) 200)
                    .putShort((short) 10).putShort((short) 10).putShort((short) 0).putShort((short) 1).putInt(0)
                    .putInt(0x400).putInt(1));
            x.request(8, 0, x.body(4).putInt(other));
            // ConfigureWindow: the blue window to 10,10; fill the white window red and unmap the blue one
            x.request(12, 0, x.body(16).putInt(over).putShort((short) 0x3).putShort((short) 0).putInt(10).putInt(10));
            // The red fill is drawn while the blue window at 10,10 covers pixels 10 to 29 of the
            // white window, which sits at 0,0.
            x.request(55, 0, x.body(16).putInt(gc).putInt(under).putInt(0x4).putInt(0xFF0000));
            x.request(70, 0, x.body(16).putInt(under).putInt(gc).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 40).putShort((short) 40));
            // UnmapWindow (core 10): pixel (15,15) of the white window lay under the blue one and
            // must show the red drawn there, not the white from before the fill.
            x.request(10, 0, x.body(4).putInt(over));
            assertEquals(0xFF0000, pixelAt(x, under, 15, 15), "where the save-under window was");
        }
    }

    @Test
    void shapeNotifyAndExtentsOfAnUnshapedWindowAreInWindowCoordinates() throws Exception {
        try (X x = new X(display)) {
            // QueryExtension for SHAPE is sent by hand because the first event code at byte 10 is
            // needed as well as the opcode at byte 9.
            final ByteBuffer shape = x.reply(x.request(98, 0, x.string("SHAPE")));
            final int opcode = shape.get(9) & 0xFF;
            final int window = x.idBase + 1;
            // A 20x10 window at 30,40 selecting ShapeNotify; a bounding union of no rectangles leaves it unshaped
            x.request(1, 0, x.body(28).putInt(window).putInt(x.root).putShort((short) 30).putShort((short) 40)
                    .putShort((short) 20).putShort((short) 10).putShort((short) 0).putShort((short) 1).putInt(0).putInt(0));
            // SHAPE SelectInput, minor 6, with enable 1, so this client gets ShapeNotify for the
            // window.
            x.request(opcode, 6, x.body(8).putInt(window).put((byte) 1));
            // SHAPE Rectangles, minor 1: operation 1, kind 0 (bounding), ordering 0, offset 0,0
            // and no rectangles.
            x.request(opcode, 1, x.body(12).put((byte) 1).put((byte) 0).put((byte) 0).put((byte) 0).putInt(window).putInt(0));
            ByteBuffer event;
            // Reads until an event whose code, with the send-event bit masked off, is SHAPE's
            // first event code; anything read before it, including errors, is dropped.
            do {
                event = x.response();
            } while ((event.get(0) & 0x7F) != (shape.get(10) & 0xFF));
            // ShapeNotify carries x at byte 8 and y at byte 10; reading both as one int requires
            // each to be 0.
            assertEquals(0, event.getInt(8), "ShapeNotify x and y");
            final ByteBuffer extents = x.reply(x.request(opcode, 5, x.body(4).putInt(window)));
            // QueryExtents reply: bounding x and y at bytes 12 and 14, clip x and y at 20 and 22.
            // Zero means window coordinates, not the window's position 30,40.
            assertEquals(0, extents.getInt(12), "QueryExtents bounding x and y");
            assertEquals(0, extents.getInt(20), "QueryExtents clip x and y");
        }
    }

    @Test
    void closingADeviceDropsTheClientsSelectionsForIt() throws Exception {
        try (X x = new X(display)) {
            final int xi = x.extension("XInputExtension");
            x.reply(x.request(xi, 47, x.body(4).putShort((short) 2).putShort((short) 2)));
            // XISelectEvents on the root for device 2, Motion (6); then CloseDevice 2
            x.request(xi, 46, x.body(16).putInt(x.root).putShort((short) 1).putShort((short) 0)
                    .putShort((short) 2).putShort((short) 1).putInt(1 << 6));
            // XI CloseDevice, minor 4, of device 2 right after selecting Motion on it.
            x.request(xi, 4, x.body(4).put((byte) 2));
            // XIGetSelectedEvents on the root: no masks left
            assertEquals(0, x.reply(x.request(xi, 60, x.body(4).putInt(x.root))).getShort(8), "masks");
        }
    }

    /**
     * Tries displays 30 to 63 by binding port 6000 + n on loopback. The probe socket closes before
     * the method returns, so the port is free again for the session.
     */
    private static int freeDisplay() throws IOException {
        for (int n = 30; n < 64; n++) {
            try (ServerSocket probe = new ServerSocket(6000 + n, 1, InetAddress.getLoopbackAddress())) {
                return n;
            } catch (IOException inUse) {
                // try the next display
            }
        }
        throw new IOException("no free X display between :30 and :63");
    }

    /** A little-endian X11 connection: requests, their replies, and generic events. */
    private static final class X implements AutoCloseable {
        private final Socket socket;
        private final OutputStream out;
        private final DataInputStream in;
        /**
         * Root window of the first screen, read from the connection setup.
         */
        final int root;
        /**
         * Resource id base from the setup; tests form their ids by adding small numbers to it.
         */
        final int idBase;
        /**
         * Requests sent so far. The server numbers requests from 1 in the same way, so this
         * matches the sequence field of replies.
         */
        private int sequence;

        X(int display) throws IOException {
            socket = new Socket(InetAddress.getLoopbackAddress(), 6000 + display);
            // A 20-second read timeout turns a missing reply into an exception instead of a hang.
            socket.setSoTimeout(20000);
            out = socket.getOutputStream();
            in = new DataInputStream(socket.getInputStream());
            // Setup request: 'l' for little-endian, protocol 11.0, and empty authorization name
            // and data, 12 bytes in all.
            out.write(new byte[] {'l', 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            final ByteBuffer head = read(8);
            assertEquals(1, head.get(0), "connection setup status");
            // After status 1 (success), the remaining setup length is the CARD16 at byte 6,
            // counted in 4-byte units.
            final ByteBuffer setup = read((head.getShort(6) & 0xFFFF) * 4);
            idBase = setup.getInt(4);
            final int vendor = setup.getShort(16) & 0xFFFF;
            // The first screen follows 32 fixed bytes, the vendor string padded to 4, and 8 bytes
            // per pixmap format (count at byte 21); its first field is the root window id.
            root = setup.getInt(32 + (vendor + 3) / 4 * 4 + 8 * (setup.get(21) & 0xFF));
        }

        ByteBuffer body(int size) {
            return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        }

        /**
         * Builds the common body of a CARD16 name length, two pad bytes and the name padded to 4
         * bytes, as used by InternAtom and QueryExtension.
         */
        ByteBuffer string(String name) {
            final byte[] bytes = name.getBytes(StandardCharsets.ISO_8859_1);
            return body(4 + (bytes.length + 3) / 4 * 4).putShort((short) bytes.length).putShort((short) 0).put(bytes);
        }

        /**
         * Prepends opcode, data byte and the length in 4-byte units including this 4-byte header.
         * A body whose capacity is not a multiple of 4 would be undercounted. Returns the sequence
         * number to pass to reply.
         */
        int request(int opcode, int data, ByteBuffer body) throws IOException {
            final ByteBuffer request = body(4 + body.capacity()).put((byte) opcode).put((byte) data)
                    .putShort((short) (1 + body.capacity() / 4)).put(body.array());
            out.write(request.array());
            out.flush();
            return ++sequence;
        }

        /**
         * QueryExtension (core 98): the present flag is at byte 8 and the major opcode at byte 9;
         * the assertion fails if the extension is absent.
         */
        int extension(String name) throws IOException {
            final ByteBuffer reply = reply(request(98, 0, string(name)));
            assertEquals(1, reply.get(8), name + " present");
            return reply.get(9) & 0xFF;
        }

        /** The reply to the given request, failing on an error. */
        ByteBuffer reply(int forSequence) throws IOException {
            // Events and replies to other requests are read and dropped until the wanted reply
            // arrives; an error (first byte 0) fails at once, whichever request it answers.
            while (true) {
                final ByteBuffer response = response();
                assertTrue(response.get(0) != 0, "X error " + response.get(1) + " for request " + (response.getShort(2) & 0xFFFF));
                if (response.get(0) == 1 && (response.getShort(2) & 0xFFFF) == forSequence) {
                    return response;
                }
            }
        }

        /** The next generic event of the given extension, failing on an error. */
        ByteBuffer generic(int extension) throws IOException {
            while (true) {
                final ByteBuffer response = response();
                assertTrue(response.get(0) != 0, "X error " + response.get(1) + " for request " + (response.getShort(2) & 0xFFFF));
                // GenericEvent code 35, with the send-event bit masked off, and the extension's
                // major opcode at byte 1.
                if ((response.get(0) & 0x7F) == 35 && (response.get(1) & 0xFF) == extension) {
                    return response;
                }
            }
        }

        /**
         * Every reply, event and error starts with 32 bytes. Only replies (1) and GenericEvents
         * (35) carry more, counted in 4-byte units at byte 4.
         */
        private ByteBuffer response() throws IOException {
            final ByteBuffer head = read(32);
            final int type = head.get(0) & 0x7F;
            if (type != 1 && type != 35) {
                return head;
            }
            final ByteBuffer whole = body(32 + head.getInt(4) * 4).put(head.array());
            // The rest is read into the same array after the 32-byte head, so offsets in the
            // returned buffer match the protocol's.
            in.readFully(whole.array(), 32, whole.capacity() - 32);
            return whole;
        }

        private ByteBuffer read(int size) throws IOException {
            final byte[] bytes = new byte[size];
            in.readFully(bytes);
            return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
