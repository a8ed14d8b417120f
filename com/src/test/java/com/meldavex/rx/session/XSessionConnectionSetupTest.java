/*
 * Boots a standalone node, builds one X session definition on a free display with only the misc
 * font directory on its font path, and starts the session the way a node does: initCore, then
 * initEndPoints, then start. Only after start returns does a raw client open a TCP connection to
 * port 6000 plus the display. It sends a minimal X11 connection setup and checks the reply's fixed
 * header and parts of its setup data. A finally block shuts down the session and then the node,
 * whatever the outcome.
 */
package com.meldavex.rx.session;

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
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.io.DataInputStream;
import java.io.File;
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

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts one X server session on a free display bound to 127.0.0.1, as a node starts a local
 * session, and speaks the X11 connection setup to it. The session's system metrics need an AWT
 * display (CI runs the tests under Xvfb), and its font path the misc fonts of Debian's xfonts-base.
 */
class XSessionConnectionSetupTest {
    /**
     * Directory the misc collection points at; its path is handed unchanged to the directory
     * collection below.
     */
    private static final File MISC_FONTS = new File("/usr/share/fonts/X11/misc");

    @Test
    void clientConnectionSetupSucceeds() throws Exception {
        // Behind the program's own licence check, as the service and the GUIs start sessions.
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        // Fails the test up front when a time-limited demo licence has expired; a licence that is
        // not time-limited passes whatever isExpired returns.
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        // Chosen before the node starts, searching upward from :20; the probe socket is already
        // closed when the number comes back.
        final int display = freeDisplay();

        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        // Stays null until the constructor returns, so the finally block only shuts down a session
        // that exists.
        XSession session = null;
        try {
            // One directory font collection with a fresh id; the session's font path refers to it
            // by that same id, and the same list goes to the font path factory.
            final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
            misc.setId(UUID.randomUUID());
            misc.setCatalogName("misc");
            misc.setDirectoryConfig(DirectoryFontCollectionElement.create(MISC_FONTS.getPath(), 0));
            final List<FontCollectionElement> collections = Collections.<FontCollectionElement>singletonList(misc);

            final XSessionElement definition = XSessionElement.create(false);
            definition.setDisplayNumber(display);
            // Display number required and remote IPs off; the client below connects over loopback
            // to exactly this display.
            definition.setRequireDisplayNumberEnabled(true);
            definition.setRemoteIPAllowed(false);
            // The default font path entries are dropped, so the misc reference is the only one.
            definition.getFontPathElements().clear();
            definition.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));

            // Defaults built from the AWT system metrics and the definition; this is the step that
            // needs a display, and its default font resolution feeds the font path factory.
            final OriginatingDefaults originatingDefaults = OriginatingDefaults.build(SystemMetrics.create(), definition);
            // Each policy is read from the definition on every call rather than copied.
            final IFontPathOptions fontPathOptions = new IFontPathOptions() {
                @Override
                public boolean isTreatFontServerAsInvalidFPE() {
                    return definition.isTreatFontServerAsInvalidFPE();
                }

                @Override
                public boolean isDiscardInvalidFontPath() {
                    return definition.isDiscardInvalidFontPath();
                }

                @Override
                public boolean isSendErrorOnInvalidFontPath() {
                    return definition.isSendErrorOnInvalidFontPath();
                }
            };
            final DomainFontPathElementFactory fontPathElementFactory = DomainFontPathElementFactory.getInstance(
                    node.getFontCollectionManager(), originatingDefaults.getDefaultFontResolution(), collections,
                    fontPathOptions, definition);

            final RxUserPrincipal user = node.getPrincipal();
            final UUID sessionInstanceId = UUID.randomUUID();
            // The node's principal fills both user arguments; sessionInstanceId is passed to the
            // component factory too, so both refer to one instance.
            final SessionConfig config = new SessionConfig(user, user, "test", sessionInstanceId, definition,
                    ColorSchemeElement.createDefault(), KeyboardMapElement.createDefault(), fontPathElementFactory,
                    XDMCPConfigElement.createTypeNONE());
            final LocalComponentFactoryImpl componentFactory = new LocalComponentFactoryImpl(node.getLocation(),
                    node.getServerManager(), node.getClientConnectorManager(), definition.getId(), sessionInstanceId,
                    user, false);
            session = new XSession(config, originatingDefaults, componentFactory,
                    new SimpleClientConnectorLocator(ClientConnectorFactory.getInstance(componentFactory)));
            session.initCore();
            session.initEndPoints();
            session.start();

            // X display n listens on TCP port 6000 + n; for example, display 20 is on port 6020.
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 6000 + display)) {
                // A 30 s read timeout makes a silent server fail the test instead of hanging it.
                socket.setSoTimeout(30000);
                // Little-endian connection setup: protocol 11.0, no authorization.
                final OutputStream out = socket.getOutputStream();
                // 'l' for little-endian, one pad byte, major 11 and minor 0 as 16-bit values, then
                // a zero-length authorization name and data plus padding: 12 bytes in all.
                out.write(new byte[] {'l', 0, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                out.flush();

                final DataInputStream in = new DataInputStream(socket.getInputStream());
                final byte[] header = new byte[8];
                // Fixed 8-byte reply header; readFully blocks until all 8 bytes arrive or throws
                // at end of stream.
                in.readFully(header);
                final ByteBuffer head = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                assertEquals(1, head.get(0), "connection setup status (1 = Success)");
                assertEquals(11, head.getShort(2), "protocol major version");
                // Bytes 6-7 give the rest of the reply in 4-byte units, read as unsigned; a value
                // of 100 means 400 more bytes.
                final byte[] body = new byte[(head.getShort(6) & 0xFFFF) * 4];
                in.readFully(body);
                final ByteBuffer setup = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                // Offsets are relative to the body, which starts 8 bytes into the reply: vendor
                // length at 16, screen count at 20, vendor text from 32.
                final int vendorLength = setup.getShort(16) & 0xFFFF;
                final String vendor = new String(body, 32, vendorLength, StandardCharsets.ISO_8859_1);
                assertTrue(!vendor.isEmpty(), "vendor string");
                assertEquals(1, setup.get(20), "number of screens");
            }
        } finally {
            if (session != null) {
                session.shutdown();
            }
            // Runs even when building or starting the session threw, and always after the
            // session's own shutdown.
            node.shutdown();
        }
    }

    /**
     * Returns the first display from 20 to 63 whose port 6000 + display can be bound on loopback;
     * try-with-resources closes the probe before the number reaches the caller, so the session can
     * bind it.
     */
    private static int freeDisplay() throws IOException {
        for (int display = 20; display < 64; display++) {
            try (ServerSocket probe = new ServerSocket(6000 + display, 1, InetAddress.getLoopbackAddress())) {
                return display;
            } catch (IOException inUse) {
                // try the next display
            }
        }
        // Reached only when all 44 ports are taken.
        throw new IOException("no free X display between :20 and :63");
    }
}
