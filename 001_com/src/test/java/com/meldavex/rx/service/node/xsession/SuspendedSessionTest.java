package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.DirectoryFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.UserElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.service.node.XServerComponentFactoryService;
import com.meldavex.rx.service.node.authentication.LocalNodeForUser;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * A SUSPEND_RESUME session whose owner's server has left it, as a node keeps it once its viewer is gone, is what the
 * owner's next start of the same definition on that node takes up again: the node hands back that session instead of
 * a new one, and the start joins it, as X Manager's start does. Both starts go through the node's own session start.
 * Its font path takes the misc fonts of Debian's xfonts-base, as XSessionConnectionSetupTest does.
 */
class SuspendedSessionTest {

    @Test
    void ownersNextStartResumesTheSuspendedSession() throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");

        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        SessionForUser session = null;
        try {
            final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
            misc.setId(UUID.randomUUID());
            misc.setCatalogName("misc");
            misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));
            final List<FontCollectionElement> fonts = Collections.<FontCollectionElement>singletonList(misc);

            final XSessionElement definition = XSessionElement.create(false);
            definition.setSessionPersistence(SessionPersistenceType.SUSPEND_RESUME);
            definition.setDisplayNumber(freeDisplay());
            definition.setRequireDisplayNumberEnabled(true);
            definition.setRemoteIPAllowed(false);
            definition.getFontPathElements().clear();
            definition.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));
            final XDMCPConfigElement xdmcp = XDMCPConfigElement.createTypeNONE();
            final ColorSchemeElement colors = ColorSchemeElement.createDefault();
            final KeyboardMapElement keys = KeyboardMapElement.createDefault();
            final SystemMetrics metrics = SystemMetrics.create();
            // The node's user, as the repository the node subscribes to lists it, logs in to the node.
            final UserElement test = UserElement.create("test");
            test.setId(node.getPrincipal().getId());
            ((UserManager) node.getUsers()).addUser(test);
            final LocalNodeForUser user = node.loginAsUser();

            // The first start makes the session and starts it; the owner's server joins it and then leaves it.
            final UUID instanceId = UUID.randomUUID();
            session = user.createSession(instanceId, definition, xdmcp, colors, keys, fonts, metrics);
            session.start();
            final XServerComponentFactoryService viewer = XServerComponentFactoryService.start(session, node);
            try {
                session.leave(session.join(viewer));
            } finally {
                viewer.shutdown();
            }

            // The next start of the definition gets that session back, and its server joins it and takes the input.
            final SessionForUser resumed = user.createSession(UUID.randomUUID(), definition, xdmcp, colors, keys, fonts, metrics);
            assertEquals(instanceId, resumed.getId(), "the suspended session is handed back");
            final XServerComponentFactoryService server = XServerComponentFactoryService.start(resumed, node);
            try {
                resumed.changeControllingXServer(resumed.join(server));
            } finally {
                server.shutdown();
            }
        } finally {
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }
    }

    private static int freeDisplay() throws IOException {
        for (int display = 140; display < 150; display++) {
            try (ServerSocket probe = new ServerSocket(6000 + display, 1, InetAddress.getLoopbackAddress())) {
                return display;
            } catch (IOException inUse) {
                // try the next display
            }
        }
        throw new IOException("no free X display between :140 and :149");
    }
}
