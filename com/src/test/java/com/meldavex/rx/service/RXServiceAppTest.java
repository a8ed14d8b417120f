/*
 * Runs the service's command-line tool in a separate JVM against a domain controller started in
 * this JVM in recovery mode. It drives check, join, list, leave and an unknown command in turn,
 * and between join and list it starts the joined node in process from the configuration file that
 * join wrote. startController and useInternalLogins are public static so other tests can set up a
 * domain the same way. freePort and waitForPort supply and await loopback ports. run builds the
 * child java command from this JVM's own java.home and class path.
 */
package com.meldavex.rx.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.identifiable.definition.AuthSystemType;
import com.meldavex.rx.identifiable.definition.DomainElement;
import com.meldavex.rx.identifiable.definition.DomainNodeElement;
import com.meldavex.rx.identifiable.definition.DomainSettings;
import com.meldavex.rx.identifiable.definition.Settings;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.command.AddObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeObjectCommand;
import com.meldavex.rx.identifiable.repository.command.ChangeUserPasswordCommand;
import com.meldavex.rx.identifiable.repository.command.RepositoryCommand;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdmin;
import com.meldavex.rx.service.domain.authentication.DomainControllerForAdminFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.identifiable.definition.RxDomainPrincipal;
import com.meldavex.rx.identifiable.definition.RxRootPrincipal;
import com.meldavex.rx.service.config.DomainNodesFileFactory;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForService;
import com.meldavex.rx.launcher.NullDomainVersionListener;
import com.meldavex.rx.launcher.RXServiceAppLauncher;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.domain.DomainControllerApp;
import com.meldavex.rx.service.domain.address.DomainAddress;
import com.meldavex.rx.service.node.InProcessDomainNodeLauncher;
import com.meldavex.rx.service.node.address.DomainNodeListeningAddress;
import com.meldavex.rx.service.security.CertificateIdentityFileWriter;
import com.meldavex.rx.service.security.DomainIdentityFactory;
import com.meldavex.rx.service.security.RootIdentity;
import com.meldavex.rx.service.security.RootIdentityFactory;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xmanager.DemoLicenseManager;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The service's command line, run from its launcher in a process of its own as an administrator runs it, against
 * a domain controller started with the service's arguments in recovery mode: check finds the domain, join
 * registers a node (which then starts as the service starts it in process), list shows it, leave removes it, and
 * an unknown command is refused with exit code 1.
 */
@Timeout(120)
public class RXServiceAppTest {

    @Test
    void joinListCheckLeave(@TempDir Path dir) throws Exception {
        // The same recovery file that startController creates; useInternalLogins' recovery login
        // is expected to delete it.
        File recovery = dir.resolve("recovery.bin").toFile();
        int port = freePort();
        int nodePort = freePort();
        String domain = "127.0.0.1:" + port;
        ServiceControl node = null;
        Path install = Files.createDirectories(dir.resolve("install"));
        // Started before the try block; the finally clause only runs once the controller is
        // listening, because startController closes it itself if it fails to start.
        AutoCloseable controller = startController(dir, port);
        try {
            assertTrue(run(install, 0, "check", domain).contains("The domain is responding."));

            // In recovery mode the administrator sets the domain to its internal logins and adds an internal user, as
            // X Administrator does; that user's first administrative login makes it the domain's administrator.
            useInternalLogins(domain, "alice", "secret");
            // Checks the recovery login took effect: the recovery file is gone once
            // useInternalLogins returns.
            assertFalse(recovery.exists(), "the recovery login ends recovery mode");

            String joined = run(install, 0, "join", "-u", "alice", "-p", "secret", domain, "127.0.0.1:" + nodePort);
            assertTrue(joined.contains("Created the node 127.0.0.1:" + nodePort + " in the domain " + domain + "."), joined);

            // The service starts the joined node from its configuration file.
            ServicePathManager paths = ServicePathManager.getInstance(install.resolve("conf").toFile(), install.toFile());
            // join is expected to have written exactly one node entry to the domain nodes file
            // under install/conf.
            List<DomainNodeElement> nodes = DomainNodesFileFactory.getInstance(paths.getDomainNodesFile()).create().getNodes();
            assertEquals(1, nodes.size());
            DomainNodeElement element = nodes.get(0);
            // Resolves the node's identity file and the domain certificate file against the conf
            // directory, because the file stores them as given and they may be relative.
            node = new InProcessDomainNodeLauncher().launch(DomainNodeListeningAddress.getInstance(element.getNodeAddress()),
                    paths.getConfDirectoryResolver().getAbsolutePath(new File(element.getNodeIdentityFile())),
                    DomainAddress.getInstance(element.getDomainAddress()),
                    paths.getConfDirectoryResolver().getAbsolutePath(new File(element.getDomainCertificateFile())));
            // Passes the current thread, which stays alive, so only the attempt limit in
            // waitForPort can end the wait.
            waitForPort(nodePort, Thread.currentThread());

            String listed = run(install, 0, "list");
            assertTrue(listed.contains("127.0.0.1:" + nodePort) && listed.contains(domain), listed);

            String left = run(install, 0, "leave", "-u", "alice", "-p", "secret", domain);
            assertTrue(left.contains("Deleted the node 127.0.0.1:" + nodePort + " from the domain " + domain + "."), left);
            // After leave, list reports no configured services, so leave also removed the node
            // from the local configuration file.
            assertTrue(run(install, 0, "list").contains("No services are configured."));

            // An unknown command must exit with code 1 and print the usage line.
            String refused = run(install, 1, "frobnicate");
            assertTrue(refused.contains("rxsconfig join | leave | list | check"), refused);
        } finally {
            // Only shuts down the node if it was launched; the controller is always closed.
            if (node != null)
                node.shutdown();
            controller.close();
        }
    }

    /**
     * Starts a domain controller in recovery mode on the given loopback port, behind the program's licence check,
     * with the arguments the service gives it: the identities the service writes for a configured domain, a
     * database directory and the recovery file the recover command leaves.
     */
    public static AutoCloseable startController(Path dir, int port) throws Exception {
        // The service's files go under its install directory, which is the working directory outside a jar.
        System.setProperty("user.dir", Files.createDirectories(dir.resolve("service")).toString());
        // Checks that the install root follows user.dir, so the service's files land under
        // dir/service and not in the real install directory.
        assertEquals(dir.resolve("service").toFile(), Platform.getInstallRoot());
        SystemProperties.ServiceContext.set(true);
        DemoLicenseManager licence = DemoLicenseManager.getInstance();
        // Fails at once if the evaluation licence has expired, because the controller would not
        // start in that case.
        assertFalse(licence.isTimeLimitedDemo() && licence.isExpired(), "the evaluation period has ended");
        RXSecurity.init();
        FileFactory fileFactory = SensitiveFileFactoryForService.getInstance();
        File rootFile = dir.resolve("root").toFile();
        File domainFile = dir.resolve("domain").toFile();
        // Makes a fresh root identity for "localhost" with a random principal; the domain identity
        // on the next lines is generated from it.
        RootIdentity root = RootIdentityFactory.getInstance(fileFactory).generate("localhost", new RxRootPrincipal(UUID.randomUUID()));
        CertificateIdentityFileWriter writer = CertificateIdentityFileWriter.getInstance(fileFactory);
        writer.write(root, rootFile);
        writer.write(DomainIdentityFactory.getInstance(fileFactory).generate("localhost", new RxDomainPrincipal(UUID.randomUUID()), root), domainFile);
        // createNewFile returns false if the file already exists, so this asserts that recovery
        // mode is newly switched on for this run.
        assertTrue(dir.resolve("recovery.bin").toFile().createNewFile());
        // The argument order the controller expects: listening address, root identity file, domain
        // identity file, database directory, recovery file.
        String[] args = {"127.0.0.1:" + port, rootFile.getPath(), domainFile.getPath(), dir.resolve("db").toString(), dir.resolve("recovery.bin").toString()};
        DomainControllerApp app = DomainControllerApp.getInstance();
        // execute blocks while the controller runs, so it runs on its own thread; a failure ends
        // that thread, and waitForPort notices it has stopped.
        Thread main = new Thread(() -> {
            try {
                app.execute(args, new NullDomainVersionListener());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "DomainControllerApp");
        main.start();
        // Stops the controller and waits up to 20 s for its thread to end.
        AutoCloseable controller = () -> {
            app.shutdown();
            main.join(20_000);
        };
        try {
            // If the port never opens, the controller is shut down before the error is rethrown,
            // so no running controller is left behind.
            waitForPort(port, main);
        } catch (Exception e) {
            controller.close();
            throw e;
        }
        return controller;
    }

    /**
     * Logs in as the recovery administrator, sets the domain to internal logins and adds an internal user with the
     * given password, and any other settings given, as X Administrator stores them.
     */
    public static void useInternalLogins(String domain, String user, String password, Settings... others) throws Exception {
        // Connects with the recovery credentials, which work only while the recovery file exists.
        DomainControllerForAdmin admin = DomainControllerForAdminFactory.getInstance(TrustManagerFactory.getInstance().create())
                .connect(DomainAddress.getInstance(domain), "recovery", "recovery");
        IRepositorySession session = null;
        try {
            session = admin.getRepositorySession(false, false, null);
            // Fetches the domain's single settings object by its default id, to change its login
            // type.
            DomainSettings settings = session.getObject(DomainSettings.class, DomainElement.DEFAULT_UUID);
            settings.getElement().setAuthenticationType(AuthSystemType.Internal);
            UserSettings userSettings = UserSettings.create(user);
            // The domain settings change comes first, then the new user, then any extra settings,
            // all run as one execute.
            List<RepositoryCommand> commands = new ArrayList<>(Arrays.asList(new ChangeObjectCommand(settings), new AddObjectCommand(userSettings)));
            for (Settings other : others)
                commands.add(new AddObjectCommand(other));
            session.execute(commands);
            // The password is set in a second execute, after the batch that added the user whose
            // id it names, with null as the old password.
            session.execute(Arrays.asList(new ChangeUserPasswordCommand(userSettings.getId(), null, password)));
        } finally {
            // Releases the session and then the admin connection even if a command fails; session
            // may still be null if getRepositorySession threw.
            InvocationCloser.release(session);
            InvocationCloser.release(admin);
        }
    }

    /** Runs the service's command line from its launcher in the install directory; returns what it printed. */
    private static String run(Path install, int exitCode, String... args) throws Exception {
        // Uses this JVM's own java executable and class path, and points user.home into the
        // install directory so the tool's per-user files stay under the temporary directory.
        List<String> command = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + install.resolve("home"), "-cp", System.getProperty("java.class.path"), RXServiceAppLauncher.class.getName()));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(install.toFile()).redirectErrorStream(true).start();
        // Closes the child's standard input so that any read from it ends at once.
        process.getOutputStream().close();
        // Reads all output to its end before waiting; otherwise the child could block on a full
        // pipe and waitFor would time out.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // A wrong exit code fails with the printed output as the message.
        assertEquals(exitCode, process.exitValue(), output);
        return output;
    }

    public static int freePort() throws Exception {
        // Port 0 on loopback lets the system choose a free port; the socket is closed again so the
        // caller can bind that port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static void waitForPort(int port, Thread main) throws Exception {
        // Retries a connection every 100 ms; i runs from 0 to 300, so it gives up after 301 failed
        // attempts, about 30 s, and rethrows the last IOException.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return;
            } catch (java.io.IOException e) {
                // Also stops once the given thread has died, so a controller that failed to start
                // is not waited on for the whole 30 s.
                if (i == 300 || !main.isAlive())
                    throw e;
                Thread.sleep(100);
            }
        }
    }
}
