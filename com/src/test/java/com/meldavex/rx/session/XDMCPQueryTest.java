/*
 * Runs a full XDMCP exchange between a session and a display manager that lives in the test. The
 * test binds the XDMCP port on a spare loopback address and points a DIRECT session at it. It then
 * answers Query with Willing and Request with Accept, which carries a random MIT-MAGIC-COOKIE-1.
 * It then checks that Manage comes back and that a connection presenting the cookie is accepted.
 * The static startSession and freeDisplay helpers are also used by RWMFrameTest.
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
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.service.node.LocalComponentFactoryImpl;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.service.node.font.DomainFontPathElementFactory;
import com.meldavex.rx.service.node.xsession.SessionConfig;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.xdmcp.messages.Accept;
import com.meldavex.rx.xdmcp.messages.Manage;
import com.meldavex.rx.xdmcp.messages.Query;
import com.meldavex.rx.xdmcp.messages.Request;
import com.meldavex.rx.xdmcp.messages.Willing;
import com.meldavex.rx.xdmcp.messages.XDMCPMessage;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * An X server session with a direct XDMCP connection, started as a node starts a local session, against a display
 * manager on the loopback XDMCP port that answers with the project's own XDMCP messages: the session queries, is
 * accepted with a cookie and asks to be managed, after which an X client holding that cookie is let in.
 */
@Timeout(60)
class XDMCPQueryTest {

    @Test
    void queryWillingRequestAcceptManage() throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        final int display = freeDisplay();
        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        XSession session = null;
        // The manager's socket is closed by the try block before the session and node are shut
        // down in finally. A 30-second receive timeout keeps a silent session from hanging the
        // test.
        try (DatagramSocket manager = managerSocket()) {
            manager.setSoTimeout(30000);
            final XDMCPConfigElement xdmcp = XDMCPConfigElement.create();
            xdmcp.setXdmcpType(XDMCPType.DIRECT);
            // The session's XDMCP host is whichever loopback address managerSocket managed to
            // bind, for example 127.0.0.2.
            xdmcp.setXdmcpHost(manager.getLocalAddress().getHostAddress());
            // true selects single-window mode for this session.
            session = startSession(node, display, xdmcp, true);

            final DatagramPacket query = receive(manager);
            assertTrue(message(query) instanceof Query, message(query).toString());
            // Willing is sent back to the address the Query came from, so the session's own port
            // and address are used whatever they are.
            send(manager, new Willing("", "manager", "ready"), query.getSocketAddress());

            final DatagramPacket request = receive(manager);
            final Request requested = (Request) message(request);
            assertEquals(display, requested.getDisplay());
            // The session must offer exactly one authorization scheme, MIT-MAGIC-COOKIE-1.
            assertEquals(Collections.singletonList("MIT-MAGIC-COOKIE-1"), requested.getAuthorizationNames());
            // A MIT-MAGIC-COOKIE-1 cookie is 16 bytes long, and connectionSetup sends these same
            // bytes.
            final byte[] cookie = new byte[16];
            new java.util.Random().nextBytes(cookie);
            send(manager, new Accept(4711, "", new byte[0], "MIT-MAGIC-COOKIE-1", cookie), request.getSocketAddress());

            final Manage manage = (Manage) message(receive(manager));
            // The session id handed out in Accept, 4711, must come back in Manage along with the
            // display number.
            assertEquals(4711, manage.getSessionId());
            assertEquals(display, manage.getDisplay());

            // The display manager's greeter now connects with the cookie it handed out.
            assertEquals(1, connectionSetup(display, cookie), "connection setup status (1 = Success)");
        } finally {
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }
    }

    /** The manager's socket on the XDMCP port (177, which the session always uses) of a free loopback address. */
    private static DatagramSocket managerSocket() throws IOException {
        for (int host = 2; ; host++) {
            try {
                return new DatagramSocket(new InetSocketAddress("127.0.0." + host, 177));
            } catch (IOException inUse) {
                if (host == 20)
                    throw inUse;
            }
        }
    }

    private static DatagramPacket receive(DatagramSocket socket) throws IOException {
        // The buffer holds the largest XDMCP message, and getLength then gives the size that was
        // actually received.
        final DatagramPacket packet = new DatagramPacket(new byte[XDMCPMessage.XDM_MAX_MESSAGE_LENGTH], XDMCPMessage.XDM_MAX_MESSAGE_LENGTH);
        socket.receive(packet);
        return packet;
    }

    private static XDMCPMessage message(DatagramPacket packet) throws Exception {
        // Only the received bytes are wrapped, so the unused end of the buffer is never parsed.
        return XDMCPMessage.fromByteBuffer(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()));
    }

    private static void send(DatagramSocket socket, XDMCPMessage message, SocketAddress to) throws IOException {
        final ByteBuffer buffer = message.toByteBuffer();
        // Only the bytes between the buffer's position and its limit are copied, which is the
        // encoded message.
        final byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        socket.send(new DatagramPacket(bytes, bytes.length, to));
    }

    /** The status byte (or -1) of a little-endian X11 connection setup carrying the MIT-MAGIC-COOKIE-1 cookie. */
    private static int connectionSetup(int display, byte[] cookie) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 6000 + display)) {
            socket.setSoTimeout(30000);
            final byte[] name = "MIT-MAGIC-COOKIE-1".getBytes(StandardCharsets.ISO_8859_1);
            // 12 header bytes, plus the 18-byte name padded to 20, plus the 16-byte cookie, give
            // 48 bytes.
            final ByteBuffer setup = ByteBuffer.allocate(12 + 20 + 16).order(ByteOrder.LITTLE_ENDIAN);
            // The setup begins with byte order 'l' and protocol 11.0. Then come the name length
            // and the data length, which here is the cookie's length.
            setup.put((byte) 'l').put((byte) 0).putShort((short) 11).putShort((short) 0)
                    .putShort((short) name.length).putShort((short) cookie.length).putShort((short) 0);
            // Two zero bytes pad the 18-byte name to a multiple of 4 before the cookie.
            setup.put(name).put(new byte[2]).put(cookie);
            final OutputStream out = socket.getOutputStream();
            out.write(setup.array());
            out.flush();
            // -1 when the server closes the connection without a reply
            return socket.getInputStream().read();
        }
    }

    /** Starts a session on the display as XSessionConnectionSetupTest does, with the given XDMCP connection and window mode. */
    static XSession startSession(StandaloneNode node, int display, XDMCPConfigElement xdmcp, boolean singleWindowMode) throws Exception {
        // The misc font collection is tied to the definition through its random id, which the font
        // path entry names.
        final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
        misc.setId(UUID.randomUUID());
        misc.setCatalogName("misc");
        misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));
        final XSessionElement definition = XSessionElement.create(false);
        definition.setDisplayNumber(display);
        definition.setRequireDisplayNumberEnabled(true);
        definition.setRemoteIPAllowed(false);
        definition.setSingleWindowMode(singleWindowMode);
        definition.getFontPathElements().clear();
        definition.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));
        // The default font resolution that the font path factory needs is read from these
        // originating defaults.
        final OriginatingDefaults originatingDefaults = OriginatingDefaults.build(SystemMetrics.create(), definition);
        // Each font path option is read from the definition at the moment it is asked for.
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
                node.getFontCollectionManager(), originatingDefaults.getDefaultFontResolution(),
                Collections.<FontCollectionElement>singletonList(misc), fontPathOptions, definition);
        // The node's own principal is passed to the session config as both principals.
        final RxUserPrincipal user = node.getPrincipal();
        final UUID sessionInstanceId = UUID.randomUUID();
        final SessionConfig config = new SessionConfig(user, user, "test", sessionInstanceId, definition,
                ColorSchemeElement.createDefault(), KeyboardMapElement.createDefault(), fontPathElementFactory, xdmcp);
        // The component factory is given the same definition id and instance id as the session
        // config.
        final LocalComponentFactoryImpl componentFactory = new LocalComponentFactoryImpl(node.getLocation(),
                node.getServerManager(), node.getClientConnectorManager(), definition.getId(), sessionInstanceId,
                user, false);
        final XSession session = new XSession(config, originatingDefaults, componentFactory,
                new SimpleClientConnectorLocator(ClientConnectorFactory.getInstance(componentFactory)));
        // The session is returned already started; the caller owns it and must shut it down before
        // the node.
        session.initCore();
        session.initEndPoints();
        session.start();
        return session;
    }

    static int freeDisplay() throws IOException {
        // Displays :90 to :99 are tried. A display is skipped if its Unix socket
        // /tmp/.X11-unix/X<n> or its lock file /tmp/.X<n>-lock exists, or if its TCP port cannot
        // be bound on loopback.
        for (int display = 90; display <= 99; display++) {
            if (new java.io.File("/tmp/.X11-unix/X" + display).exists() || new java.io.File("/tmp/.X" + display + "-lock").exists())
                continue;
            try (ServerSocket probe = new ServerSocket(6000 + display, 1, InetAddress.getLoopbackAddress())) {
                return display;
            } catch (IOException inUse) {
                // try the next display
            }
        }
        throw new IOException("no free X display between :90 and :99");
    }
}
