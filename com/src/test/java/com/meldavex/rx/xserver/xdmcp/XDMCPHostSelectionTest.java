package com.meldavex.rx.xserver.xdmcp;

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
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.LocalComponentFactoryImpl;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.service.node.font.DomainFontPathElementFactory;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.node.xsession.SessionConfig;
import com.meldavex.rx.session.IFontPathOptions;
import com.meldavex.rx.session.SimpleClientConnectorLocator;
import com.meldavex.rx.session.XSession;
import com.meldavex.rx.session.factory.ClientConnectorFactory;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSelectXDMHostEvent;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.dix.ForwardInputEventRunnable;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.XServer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * A session with an XDMCP BROADCAST definition: the host the "Select XDMCP host" dialog hands on
 * (a PseudoRawSelectXDMHostEvent from the X server) must reach the XDMCP manager, which then asks
 * that host directly: a Query arrives on its XDMCP port. The broadcast itself goes to 127.0.0.2, so
 * only the chosen host, 127.0.0.1, hears a Query. The session dispatches that answer as a request of
 * its own, not from within the response that carried it, so its server manager warns of no nested
 * dispatch. Binding the XDMCP port (177) needs root, as CI
 * runs; the session needs an AWT display (Xvfb) and Debian's misc fonts.
 */
class XDMCPHostSelectionTest {
    private static final int XDMCP_PORT = 177;
    /**
     * Opcode value the test expects in bytes 2 and 3 of the received packet.
     */
    private static final int QUERY = 2;

    /**
     * Written on whichever thread the session uses to create its server, read on the test thread
     * after startBroadcastSession returns; volatile so that read sees the write.
     */
    private volatile XServer server;

    @Test
    void chosenBroadcastHostIsQueried() throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");

        try (DatagramSocket host = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), XDMCP_PORT))) {
            // With a 10 second timeout, receive throws SocketTimeoutException instead of blocking
            // forever when no Query arrives.
            host.setSoTimeout(10000);
            final List<String> warnings = new CopyOnWriteArrayList<>();
            // Collects the formatted text of every event it is given, so the test can search the
            // messages after the Query has arrived.
            final AbstractAppender appender = new AbstractAppender("warnings", null, null, true, Property.EMPTY_ARRAY) {
                @Override
                public void append(final LogEvent event) {
                    warnings.add(event.getMessage().getFormattedMessage());
                }
            };
            appender.start();
            // The level is raised to WARN so that warnings from this logger reach the appender.
            Configurator.setLevel("com.meldavex.rx.session.ServerManager", Level.WARN);
            final Logger sessionServerManagerLog = (Logger) LogManager.getLogger("com.meldavex.rx.session.ServerManager");
            sessionServerManagerLog.addAppender(appender);
            final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
            XSession session = null;
            try {
                session = startBroadcastSession(node);
                // Null here means the overridden createServerForLocalSession never ran during
                // session start.
                final XServer myServer = server;
                assertNotNull(myServer, "the session's X server");

                // As the dialog's OK does, through the server's ForwardInputEventRunnable.
                final XDMHost chosen = new XDMHost("localhost", InetAddress.getLoopbackAddress(), "Willing");
                myServer.getExecutor().execute(
                        new ForwardInputEventRunnable(myServer, new PseudoRawSelectXDMHostEvent(chosen)));

                final DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
                // The first datagram to reach port 177 is taken to be the Query sent to the chosen
                // host.
                host.receive(packet);
                final byte[] data = packet.getData();
                // Bytes 0 and 1 are read as a big-endian 16-bit number, so bytes 0x00 0x01 give
                // version 1.
                assertEquals(1, ((data[0] & 0xFF) << 8) | (data[1] & 0xFF), "XDMCP version");
                assertEquals(QUERY, ((data[2] & 0xFF) << 8) | (data[3] & 0xFF), "XDMCP opcode (2 = Query)");
                // The full list of collected warnings becomes the failure message, so a failing
                // run shows what was logged.
                assertFalse(warnings.stream().anyMatch(warning -> warning.contains("dispatch state")), warnings.toString());
            } finally {
                // The appender is detached before shutdown so that it stops collecting once the
                // test is over.
                sessionServerManagerLog.removeAppender(appender);
                if (session != null) {
                    session.shutdown();
                }
                node.shutdown();
            }
        }
    }

    /**
     * Builds and starts a session from parts instead of through the node, so that the test
     * controls the fonts, the display number, the XDMCP settings and the server manager.
     */
    private XSession startBroadcastSession(final StandaloneNode node) throws Exception {
        final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
        misc.setId(UUID.randomUUID());
        misc.setCatalogName("misc");
        // The only font source is a directory collection on the local misc font directory.
        misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));

        final XSessionElement definition = XSessionElement.create(false);
        definition.setDisplayNumber(freeDisplay());
        // Requiring the display number makes the session use the free one found by freeDisplay.
        definition.setRequireDisplayNumberEnabled(true);
        definition.setRemoteIPAllowed(false);
        // The default font path is cleared so that the session refers only to the misc collection
        // defined above.
        definition.getFontPathElements().clear();
        definition.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));

        final XDMCPConfigElement xdmcp = XDMCPConfigElement.create();
        xdmcp.setXdmcpType(XDMCPType.BROADCAST);
        xdmcp.setXdmcpBroadcastAddress("127.0.0.2");
        xdmcp.setDefaultSessionRef(new DefinitionRefElement(definition.getId(), definition.getName()));

        final OriginatingDefaults originatingDefaults = OriginatingDefaults.build(SystemMetrics.create(), definition);
        // The font path option getters forward to the session definition, so the font path factory
        // follows the same invalid-path settings as the session.
        final DomainFontPathElementFactory fontPathElementFactory = DomainFontPathElementFactory.getInstance(
                node.getFontCollectionManager(), originatingDefaults.getDefaultFontResolution(),
                Collections.<FontCollectionElement>singletonList(misc), new IFontPathOptions() {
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
                }, definition);

        // The node's own server manager, remembering the X server it makes for the session.
        final ServerManager serverManager = new ServerManager(new RootFrameFactoryImpl()) {
            @Override
            public XServer createServerForLocalSession(final NioExecutor executor, final int serverIndex, final UUID serverId,
                                                       final UUID sessionId, final XSessionElement sessionDefinition,
                                                       final XDMCPConfigElement xdmcpConfig, final ColorSchemeElement colorScheme,
                                                       final KeyboardMapElement keyboardMap,
                                                       final OriginatingDefaults defaults) throws RXException {
                // The parent class builds the server, and the override only stores it in the field
                // before returning it.
                final XServer created = super.createServerForLocalSession(executor, serverIndex, serverId, sessionId,
                        sessionDefinition, xdmcpConfig, colorScheme, keyboardMap, defaults);
                server = created;
                return created;
            }
        };

        final RxUserPrincipal user = node.getPrincipal();
        final UUID sessionInstanceId = UUID.randomUUID();
        final SessionConfig config = new SessionConfig(user, user, "test", sessionInstanceId, definition,
                ColorSchemeElement.createDefault(), KeyboardMapElement.createDefault(), fontPathElementFactory, xdmcp);
        // The component factory receives the recording serverManager, which is how the session's X
        // server ends up in the server field.
        final LocalComponentFactoryImpl componentFactory = new LocalComponentFactoryImpl(node.getLocation(),
                serverManager, node.getClientConnectorManager(), definition.getId(), sessionInstanceId, user, false);
        final XSession session = new XSession(config, originatingDefaults, componentFactory,
                new SimpleClientConnectorLocator(ClientConnectorFactory.getInstance(componentFactory)));
        // The session is brought up in three steps, first its core, then its endpoints, then
        // start, before it is returned to the test.
        session.initCore();
        session.initEndPoints();
        session.start();
        return session;
    }

    /**
     * Tries displays 70 to 79 and returns the first one whose X port, 6000 plus the display
     * number, can be bound on loopback; display 70 means port 6070. The probe socket is closed
     * before the method returns.
     */
    private static int freeDisplay() throws IOException {
        for (int display = 70; display < 80; display++) {
            try (ServerSocket probe = new ServerSocket(6000 + display, 1, InetAddress.getLoopbackAddress())) {
                return display;
            } catch (IOException inUse) {
                // try the next display
            }
        }
        // Reached only when all ten ports failed to bind.
        throw new IOException("no free X display between :70 and :79");
    }
}
