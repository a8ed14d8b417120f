/*
 * Runs two checks on how a node treats SUSPEND_RESUME sessions. The first runs on a standalone
 * node: a session is started, joined and left, and the next start of the same definition must
 * return it. The second runs through X Manager's local model: two host nodes are started and a
 * session is opened on each. One login is ended while its session runs, and then both host nodes
 * are stopped. Both tests find out whether an X server runs by trying to bind its TCP port on
 * loopback. The second test runs every model call on the AWT event thread through onEdt.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.DirectoryFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxNodePrincipal;
import com.meldavex.rx.identifiable.definition.RxRootPrincipal;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.UserElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.jni.rxnative.SensitiveDirectoryFactoryForUser;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.RXServiceAppTest;
import com.meldavex.rx.service.domain.DatabaseFactoryImpl;
import com.meldavex.rx.service.domain.user.UserManager;
import com.meldavex.rx.service.node.HostNodeFactory;
import com.meldavex.rx.service.node.NodeFactory;
import com.meldavex.rx.service.node.StandaloneNode;
import com.meldavex.rx.service.node.XServerComponentFactoryService;
import com.meldavex.rx.service.node.address.HostNodeAddress;
import com.meldavex.rx.service.node.address.HostNodeListeningAddress;
import com.meldavex.rx.service.node.authentication.HostNodeForUser;
import com.meldavex.rx.service.node.authentication.LocalNodeForUser;
import com.meldavex.rx.service.node.authentication.NodeAuthenticationManager;
import com.meldavex.rx.service.node.authentication.SessionHostNodeForUserCache;
import com.meldavex.rx.service.security.NodeIdentityFactory;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.xmanager.DemoLicenseManager;
import com.meldavex.rx.xmanager.model.RWebParameters;
import com.meldavex.rx.xmanager.model.app.LocalXManagerModel;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.domain.Nodes;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;
import com.meldavex.rx.xmanager.worker.HostNodePasswordCallbackHandler;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootFrameFactoryImpl;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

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
        // The test stops at once if the evaluation licence is time-limited and has run out, before
        // any node is started.
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");

        // The node is stopped in the outer finally, after the session, so the session never
        // outlives the node it runs on.
        final StandaloneNode node = NodeFactory.startStandaloneNode(new RootFrameFactoryImpl());
        SessionForUser session = null;
        try {
            final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
            // The random id is what links the collection to the definition: the font path entry
            // added below names this id, and the same collection goes to createSession in the
            // fonts list.
            misc.setId(UUID.randomUUID());
            misc.setCatalogName("misc");
            misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));
            final List<FontCollectionElement> fonts = Collections.<FontCollectionElement>singletonList(misc);

            final XSessionElement definition = XSessionElement.create(false);
            definition.setSessionPersistence(SessionPersistenceType.SUSPEND_RESUME);
            // The display comes from the :140 to :149 range that freeDisplay probes, and it is
            // required, so the session takes exactly that display.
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
            // Giving the user record the node principal's id makes the added user the node's own
            // principal, which is the user that loginAsUser then logs in as.
            test.setId(node.getPrincipal().getId());
            ((UserManager) node.getUsers()).addUser(test);
            final LocalNodeForUser user = node.loginAsUser();

            // The first start makes the session and starts it; the owner's server joins it and then leaves it.
            final UUID instanceId = UUID.randomUUID();
            // Only the first session is kept in the outer variable for shutdown; the assertion
            // below proves the resumed one is the same session.
            session = user.createSession(instanceId, definition, xdmcp, colors, keys, fonts, metrics);
            session.start();
            final XServerComponentFactoryService viewer = XServerComponentFactoryService.start(session, node);
            try {
                // Whatever join returns is what leave takes, so the server joins and leaves in one
                // statement; the viewer is shut down even if join or leave throws.
                session.leave(session.join(viewer));
            } finally {
                viewer.shutdown();
            }

            // The next start of the definition gets that session back, and its server joins it and takes the input.
            final SessionForUser resumed = user.createSession(UUID.randomUUID(), definition, xdmcp, colors, keys, fonts, metrics);
            // The second start was given a new random instance id, so a match with the first id
            // can only mean the node handed back the suspended session.
            assertEquals(instanceId, resumed.getId(), "the suspended session is handed back");
            final XServerComponentFactoryService server = XServerComponentFactoryService.start(resumed, node);
            try {
                // The value returned by the resumed join makes this server the one that controls
                // the session, that is, the one that takes the input.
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

    /**
     * A host node login that ends while its session runs leaves the user's node kept with that session; when the host
     * node stops, the kept node stops with it, as does, on another host node, the node of a login still open then, which
     * is not kept, and the sessions' displays are free again. X Manager logs in through its model's node caches as the
     * local user pamtest that .ci/run makes.
     */
    @Test
    @Timeout(120)
    void keptNodeStopsWithTheHostNode(@TempDir Path dir) throws Exception {
        // The test is skipped, not failed, when /etc/passwd has no line for pamtest, because the
        // host node logins below authenticate as that local user.
        assumeTrue(Files.readAllLines(Path.of("/etc/passwd")).stream().anyMatch(l -> l.startsWith("pamtest:")), "no local user pamtest: .ci/run makes it");
        // user.home is pointed at JUnit's temporary directory before RXSecurity.init runs and
        // before the model and its database factory are built.
        System.setProperty("user.home", dir.toString());
        RXSecurity.init();
        RootIdentity root = RootIdentityFactory.getInstance(SensitiveFileFactoryForService.getInstance()).generate("127.0.0.1", new RxRootPrincipal(UUID.randomUUID()));
        // The host nodes and displays are kept in arrays so that the finally block and the checks
        // after it reach the ones already started, even if the loop fails part way.
        final HostNodeFactory[] hostNodes = new HostNodeFactory[2];
        final int[] displays = new int[2];
        TaskExecutors executors = TaskExecutors.createForSwing();
        // The model is created on the event thread with Swing task executors, and every later call
        // on it goes through onEdt as well.
        LocalXManagerModel model = onEdt(() -> LocalXManagerModel.createOnForegroundExecutor(executors, new XManagerPreferences(),
                new DatabaseFactoryImpl(PathPolicy.getInstance().getDefaultDatabaseDirectory(), SensitiveDirectoryFactoryForUser.getInstance()), new RWebParameters()));
        try {
            try {
                // start runs on the event thread, but the await on what it returns runs on the
                // test thread, so the event thread stays free while the start completes.
                onEdt(model::start).await();
                XManagerDomainModel domain = null;
                // The domain model is polled every 100 ms, up to 300 times (about 30 seconds),
                // until it exists and reports CONNECTED. Both getDomainModel and getState are read
                // on the event thread.
                for (int i = 0; i < 300 && (domain == null || onEdt(domain::getState) != DomainModel.State.CONNECTED); i++) {
                    Thread.sleep(100);
                    domain = onEdt(model::getDomainModel);
                }
                Nodes nodes = domain.getNodes();
                final FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
                misc.setId(UUID.randomUUID());
                misc.setCatalogName("misc");
                misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));
                // A login to each host node starts a session; the first login then ends, as X Manager ends it, with
                // its session running, so its node is kept, session and all.
                for (int i = 0; i < 2; i++) {
                    String address = "127.0.0.1:" + RXServiceAppTest.freePort();
                    hostNodes[i] = NodeFactory.startHostNode(HostNodeListeningAddress.getInstance(address), root,
                            NodeIdentityFactory.getInstance(SensitiveFileFactoryForService.getInstance()).generate("127.0.0.1", new RxNodePrincipal(UUID.randomUUID()), root),
                            NodeAuthenticationManager.create(null));
                    displays[i] = freeDisplay();
                    final XSessionElement definition = XSessionElement.create(false);
                    definition.setSessionPersistence(SessionPersistenceType.SUSPEND_RESUME);
                    definition.setDisplayNumber(displays[i]);
                    definition.setRequireDisplayNumberEnabled(true);
                    definition.getFontPathElements().clear();
                    definition.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));
                    UUID instanceId = UUID.randomUUID();
                    // The cache is keyed by the session's instance id, which is also passed to
                    // createSession. Deleting the cache by that id therefore ends that session's
                    // login.
                    SessionHostNodeForUserCache cache = nodes.createSessionHostNodeForUserCache(instanceId);
                    HostNodeForUser login = cache.connect(HostNodeAddress.getInstance(address, "pamtest"),
                            new HostNodePasswordCallbackHandler(address, "pamtest", "pam-test-password".toCharArray(), null, "kept"));
                    SessionForUser session = login.createSession(instanceId, definition, XDMCPConfigElement.createTypeNONE(), ColorSchemeElement.createDefault(),
                            KeyboardMapElement.createDefault(), Collections.<FontCollectionElement>singletonList(misc), SystemMetrics.create());
                    session.start();
                    // Both remote references are released right after the start, so from here on
                    // only the caches hold the logins.
                    InvocationCloser.release(session);
                    InvocationCloser.release(login);
                    // Only the first login is ended. The second stays open, so the checks after
                    // shutdown cover both a kept node and a node that is not kept.
                    if (i == 0) {
                        nodes.deleteSessionHostNodeForUserCache(instanceId);
                    }
                }
                // Two seconds are allowed for the X servers to come up; both display ports must
                // then be taken.
                Thread.sleep(2000);
                assertFalse(displayFree(displays[0]) || displayFree(displays[1]), "the sessions hold their displays");
            } finally {
                // Both host nodes are stopped whether or not the setup succeeded. The null check
                // skips any node that never started.
                for (HostNodeFactory hostNode : hostNodes) {
                    if (hostNode != null) {
                        hostNode.shutdown();
                    }
                }
            }
            // The displays are polled every 100 ms, up to 100 times (about 10 seconds), until both
            // ports can be bound again.
            for (int i = 0; i < 100 && !(displayFree(displays[0]) && displayFree(displays[1])); i++) {
                Thread.sleep(100);
            }
            assertTrue(displayFree(displays[0]), "the kept node's session stops with the host node");
            assertTrue(displayFree(displays[1]), "the open login's session stops with the host node");
        } finally {
            // The model is shut down last, with every prompt answered OK, and the test waits for
            // the shutdown to finish.
            model.shutdown(prompt -> PromptResult.OK).await();
        }
    }

    private static boolean displayFree(int display) {
        // A successful bind of 6000 plus the display number on loopback means no X server is
        // listening there. The probe socket is closed at once, so the port is free again.
        try (ServerSocket probe = new ServerSocket(6000 + display, 1, InetAddress.getLoopbackAddress())) {
            return true;
        } catch (IOException inUse) {
            return false;
        }
    }

    private static <T> T onEdt(Callable<T> callable) throws Exception {
        // invokeAndWait cannot hand back a value or a checked exception, so both are passed
        // through these references.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        // A checked exception from the callable is rethrown on the calling thread, so the caller
        // sees the same failure it would get from a direct call.
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    private static int freeDisplay() throws IOException {
        // The first free display from :140 to :149 is taken; with all ten in use, an IOException
        // is thrown.
        for (int display = 140; display < 150; display++) {
            if (displayFree(display)) {
                return display;
            }
        }
        throw new IOException("no free X display between :140 and :149");
    }
}
