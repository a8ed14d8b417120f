package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.DirectoryFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.service.node.font.DomainFontPathElementFactory;
import com.meldavex.rx.session.IFontPathOptions;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * A SUSPEND_RESUME session that no user's server views, as a node keeps it once its viewer is lost,
 * is what the owner's next start of the same definition takes up again; another user's start is not.
 * Its font path takes the misc fonts of Debian's xfonts-base, as XSessionConnectionSetupTest does.
 */
class SuspendedSessionTest {

    @Test
    void ownersStartFindsTheSuspendedSession() throws Exception {
        final DemoLicenseManager licence = DemoLicenseManager.getInstance();
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");

        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        DomainAwareSession session = null;
        try {
            final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
            misc.setId(UUID.randomUUID());
            misc.setCatalogName("misc");
            misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));

            final XSessionElement definition = XSessionElement.create(false);
            definition.setSessionPersistence(SessionPersistenceType.SUSPEND_RESUME);
            definition.setDisplayNumber(freeDisplay());
            definition.setRequireDisplayNumberEnabled(true);
            definition.setRemoteIPAllowed(false);
            definition.getFontPathElements().clear();
            definition.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));

            final OriginatingDefaults originatingDefaults = OriginatingDefaults.build(SystemMetrics.create(), definition);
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

            final RxUserPrincipal user = node.getPrincipal();
            final SessionConfig config = new SessionConfig(user, user, "test", UUID.randomUUID(), definition,
                    ColorSchemeElement.createDefault(), KeyboardMapElement.createDefault(), fontPathElementFactory,
                    XDMCPConfigElement.createTypeNONE());
            final SessionManager sessions = node.getSessionManager();
            session = sessions.create(config, originatingDefaults, node.getLocation(), node.getForwarderServerChannelFactory());
            session.start();

            assertSame(session, sessions.findSuspended(user.getId(), definition.getId()));
            assertNull(sessions.findSuspended(UUID.randomUUID(), definition.getId()), "another user's start");
        } finally {
            if (session != null) {
                session.shutdown();
            }
            node.shutdown();
        }
    }

    private static int freeDisplay() throws IOException {
        for (int display = 40; display < 50; display++) {
            try (ServerSocket probe = new ServerSocket(6000 + display, 1, InetAddress.getLoopbackAddress())) {
                return display;
            } catch (IOException inUse) {
                // try the next display
            }
        }
        throw new IOException("no free X display between :40 and :49");
    }
}
