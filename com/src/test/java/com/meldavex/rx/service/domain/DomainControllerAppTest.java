/*
 * Checks the domain controller at several levels. The first test writes root and domain identity
 * files and an empty recovery file, then starts DomainControllerApp on a background thread. It
 * connects as the recovery user, with retries until the controller listens, and has a node
 * certificate issued and signed by the root key; it then shuts the controller down and waits for
 * the thread to end. The other tests each build their own objects, without a running controller:
 * group membership with groups nested in each other, a repository session whose listener always
 * fails, and choosing a node by latency.
 */
package com.meldavex.rx.service.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.identifiable.collection.VolatileCollection;
import com.meldavex.rx.identifiable.definition.HostTypeSettings;
import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.identifiable.definition.RxGroupElement;
import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxRootPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.repository.IRepositoryListener;
import com.meldavex.rx.identifiable.repository.RepositoryImpl;
import com.meldavex.rx.identifiable.repository.RepositorySession;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationCommunicationsException;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdmin;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdminFactory;
import com.meldavex.rx.service.domain.group.GroupManager;
import com.meldavex.rx.service.domain.node.LatencyComparator;
import com.meldavex.rx.service.domain.node.LoadBalanceCriteria;
import com.meldavex.rx.service.domain.node.SortedStrategy;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.security.CertificateIdentityFileWriter;
import com.meldavex.rx.service.security.DomainIdentityFactory;
import com.meldavex.rx.service.security.RootCertificate;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xmanager.DemoLicenseManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the domain controller with the arguments the service gives it (listening address, root and domain
 * identity files, database directory, recovery file), with recovery mode on as the recover command leaves it,
 * logs in as the recovery administrator and registers a node the way the join command does.
 */
@Timeout(60)
class DomainControllerAppTest {

    @Test
    void adminRegistersNodeInRecoveryMode(@TempDir Path dir) throws Exception {
        // Behind the program's own licence check, which the service makes in its service context before it
        // starts the controller.
        SystemProperties.ServiceContext.set(true);
        DemoLicenseManager licence = DemoLicenseManager.getInstance();
        // This fails only for a time-limited demo that has expired; other licences pass.
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        RXSecurity.init();
        // The identities the service writes for a configured domain before it launches the controller.
        FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
        File rootFile = dir.resolve("root").toFile();
        File domainFile = dir.resolve("domain").toFile();
        // A fresh root identity with a random principal; the domain identity below is generated
        // from it, so both chain to the same root.
        RootIdentity root = RootIdentityFactory.getInstance(fileFactory).generate("localhost", new RxRootPrincipal(UUID.randomUUID()));
        CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(fileFactory);
        writer.write(root, rootFile);
        writer.write(DomainIdentityFactory.getInstance(fileFactory).generate("localhost", new RxDomainPrincipal(UUID.randomUUID()), root), domainFile);
        File database = dir.resolve("db").toFile();
        File recovery = dir.resolve("recovery.bin").toFile();
        // createNewFile returns true only if the file did not exist yet, so the controller starts
        // with a new, empty recovery file.
        assertTrue(recovery.createNewFile());

        int port;
        // The loopback socket is bound only to learn a free port, then closed so the controller
        // can listen on it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // Argument order: listening address, root identity file, domain identity file, database
        // directory, recovery file.
        String[] args = {"127.0.0.1:" + port, rootFile.getPath(), domainFile.getPath(), database.getPath(), recovery.getPath()};
        DomainControllerApp app = DomainControllerApp.getInstance();
        // Any exception from execute is rethrown unchecked, so a failed start ends this thread;
        // connect watches for that through isAlive.
        Thread main = new Thread(() -> {
            try {
                app.execute(args, new NullDomainVersionListener());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "DomainControllerApp");
        main.start();
        try {
            DomainControllerForAdminFactory factory = DomainControllerForAdminFactory.getInstance(TrustManagerFactory.getInstance().create());
            DomainAddress address = DomainAddress.getInstance("127.0.0.1:" + port);
            DomainControllerForAdmin domain = connect(factory, address, main);
            try {
                // The first recovery login turns recovery mode off.
                assertFalse(recovery.exists());
                RootCertificate rootCertificate = domain.getRootCertificate();
                // The controller must serve the same root certificate that was generated above.
                assertEquals(root.getCertificate(), rootCertificate.getCertificate());

                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                // The node key pair is RSA, at the same default length the root factory uses.
                generator.initialize(RootIdentityFactory.DEFAULT_RSA_KEY_LENGTH);
                KeyPair nodeKeys = generator.generateKeyPair();
                // The node is registered by its public key and listening address, and the
                // controller returns a certificate for it.
                X509Certificate node = domain.addNode(nodeKeys.getPublic(), DomainNodeListeningAddress.getInstance("127.0.0.1:7000"), null);
                assertEquals(nodeKeys.getPublic(), node.getPublicKey());
                // verify throws if the certificate was not signed with the root's private key.
                node.verify(root.getCertificate().getPublicKey());
            } finally {
                // The remote reference is released before the controller shuts down.
                InvocationCloser.release(domain);
            }
        } finally {
            app.shutdown();
            // Waits at most 20 seconds; the check below fails if the controller thread is still
            // running.
            main.join(20_000);
        }
        assertFalse(main.isAlive());
    }

    /** Two groups made members of each other: a user of one is in both, as the controller's logins see it. */
    @Test
    void userOfGroupsNestedInEachOtherIsInBoth() {
        RxGroupElement first = RxGroupElement.create();
        RxGroupElement second = RxGroupElement.create();
        RxUserPrincipal user = new RxUserPrincipal(UUID.randomUUID());
        first.addMember(user);
        // Each group is a member of the other, so looking up membership has to end despite the
        // cycle.
        first.addMember(new RxGroupPrincipal(second.getId()));
        second.addMember(new RxGroupPrincipal(first.getId()));
        GroupManager groups = new GroupManager();
        groups.addGroup(first);
        groups.addGroup(second);
        // Set equality means the user is in exactly both groups plus EVERYONE, with no other
        // entries.
        assertEquals(Set.of(new RxGroupPrincipal(first.getId()), new RxGroupPrincipal(second.getId()),
                RxGroupPrincipal.EVERYONE_GROUP_PRINCIPAL), groups.getUserMembership(user));
    }

    /** A session whose listener's connection has failed is closed, so its client gets nothing more. */
    @Test
    void sessionOfADeadListenerIsClosed() throws Exception {
        RepositoryImpl repository = new RepositoryImpl();
        repository.addCollection(new VolatileCollection<>(HostTypeSettings.class));
        Subject system = new Subject();
        system.getPrincipals().add(RxUserPrincipal.SYSTEM_USER_PRINCIPAL);
        // Every notification to this listener fails as if its connection were lost.
        IRepositoryListener dead = events -> { throw new InvocationCommunicationsException("connection lost"); };
        RepositorySession session = new RepositorySession(system, repository, dead, Executors.newSingleThreadExecutor(), false, false);
        List<HostTypeSettings> hostTypes = HostTypeSettings.createDefaults();
        // Interest in HostTypeSettings means adding one produces a notification for the listener.
        session.addCategoryInterest(Set.of(HostTypeSettings.class));
        // The first add is accepted; the listener's failure then closes the session, so the next
        // command on it throws RXException.
        session.execute(new AddObjectCommand(hostTypes.get(0)));
        assertThrows(RXException.class, () -> session.execute(new AddObjectCommand(hostTypes.get(1))));
    }

    /** Of two nodes of equal weight, the latency strategy picks the one reporting the shorter ping time. */
    @Test
    void latencyPicksTheNodeWithTheShorterPing() {
        // Index 0 reports a ping of 40 and index 1 a ping of 10; sorting by latency in ascending
        // order puts index 1 first, and getBest returns that index.
        LoadBalanceCriteria[] nodes = {node(40), node(10)};
        assertEquals(1, new SortedStrategy<>(new LatencyComparator(), SortedStrategy.ASCENDING).getBest(nodes));
    }

    private static LoadBalanceCriteria node(long ping) {
        // Every load figure is zero and every weight is 1, so ping is the only thing that differs
        // between nodes.
        return new LoadBalanceCriteria() {
            public float getCPULoad() { return 0; }
            public long getMemUsage() { return 0; }
            public int getMemUsagePct() { return 0; }
            public long ping() { return ping; }
            public int getWeight() { return 1; }
        };
    }

    /** Waits for the controller to listen; it starts in the background, and its thread ends if it fails to start. */
    private static DomainControllerForAdmin connect(DomainControllerForAdminFactory factory, DomainAddress address, Thread main) throws Exception {
        // Gives the controller up to 30 seconds to start listening.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            try {
                // Logs in with the recovery user name and password.
                return factory.connect(address, "recovery", "recovery");
            } catch (Exception e) {
                // The error is rethrown once the controller thread has died or the deadline has
                // passed; otherwise the login is retried every 200 ms.
                if (!main.isAlive() || System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }
}
