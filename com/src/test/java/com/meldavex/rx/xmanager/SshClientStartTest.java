/*
 * Runs an end-to-end start of an X client over SSH. The test prepares a throwaway sshd on a free
 * loopback port, a key directory registered in the user's key-source settings, and a settings file
 * with a font collection, a session and a client definition. A local X Manager model is then
 * started on the Swing event thread, imports that file and starts the client. The host-side
 * command writes the display it is given into a file and opens an X connection to the session, and
 * the test passes once that file names the chosen display. Every model call goes through onEdt,
 * and a separate test checks key-pair order without any network.
 */
package com.meldavex.rx.xmanager;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldavex.rx.bind.model.prompt.PromptResult;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.AppCommandsElement;
import com.meldavex.rx.identifiable.definition.ConnectionType;
import com.meldavex.rx.identifiable.definition.DefinitionRefElement;
import com.meldavex.rx.identifiable.definition.DirectoryFontCollectionElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElementImpl;
import com.meldavex.rx.identifiable.definition.FontCollectionEntry;
import com.meldavex.rx.identifiable.definition.HostTypeElement;
import com.meldavex.rx.identifiable.definition.PropertyElement;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.ShellPromptElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;
import com.meldavex.rx.identifiable.definition.XClientElement;
import com.meldavex.rx.identifiable.definition.XClientEntry;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.definition.XSessionEntry;
import com.meldavex.rx.identifiable.xml.SettingsFileWriter;
import com.meldavex.rx.identifiable.xml.UserKeySourcesFileWriter;
import com.meldavex.rx.jni.rxnative.SensitiveDirectoryFactoryForUser;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.service.domain.DatabaseFactoryImpl;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairIteratorServer;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairSource;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.RXAPrivateKeyOpsClient;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.RawKeyPair;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.xmanager.model.RWebParameters;
import com.meldavex.rx.xmanager.model.app.LocalXManagerModel;
import com.meldavex.rx.xmanager.model.domain.DomainModel;
import com.meldavex.rx.xmanager.model.domain.XManagerDomainModel;
import com.meldavex.rx.xmanager.model.prefs.XManagerPreferences;

import java.awt.EventQueue;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * X Manager starts an X client over SSH from a client definition: against OpenSSH's sshd on a free loopback port
 * (started the way the SSH client's tests start it, with the test key as the only authorized key, found by X
 * Manager in a key directory its key-source settings name), the definition's command runs on the host with the
 * display of the session X Manager started for it, and the X client it starts is accepted by that session.
 */
@Timeout(120)
class SshClientStartTest {
    /**
     * Classpath folder holding the test key pair; copy reads rsa.pem and rsa.pub from here both
     * for the user's key directory and for sshd's authorized keys.
     */
    private static final String KEYS = "/com/meldavex/security/keyfile/";

    @Test
    void startsClientOverSsh(@TempDir Path dir) throws Exception {
        // false: the command list holds one command and is marked as a single command.
        startOverSsh(dir, false);
    }

    /** A definition whose command list starts with an empty command runs the commands that follow it. */
    @Test
    void startsClientWhoseFirstCommandIsEmpty(@TempDir Path dir) throws Exception {
        // true: an empty prompt command goes ahead of the recording command, and the list is no
        // longer marked as a single command.
        startOverSsh(dir, true);
    }

    /**
     * The key pairs X Manager offers the host: a key the user's preferred keys name for the host comes first, without
     * the pick-a-key choice, and only once; the choice then offers the keys not yet tried.
     */
    @Test
    void offersThePreferredKeyFirstAndOnce() throws Exception {
        // Only the public half is needed; the private-key operations below are a stub that returns
        // null for every challenge.
        PublicKey publicKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
        KeyPair preferred = new RawKeyPair("id_rsa", "keys", publicKey, new RXAPrivateKeyOpsClient((challenge, algorithm, callback) -> null));
        KeyPairSource source = new KeyPairSource() {
            @Override
            public List<KeyPair> getKeyPairs() {
                return List.of(preferred);
            }

            @Override
            public void close() {
            }
        };
        // The preference check answers true only for this public key, and the chooser returns the
        // first available key not yet attempted, or null. Trace: the first getNext yields
        // preferred through the preference path. The second finds it already attempted, so the
        // chooser finds nothing and returns null.
        KeyPairIteratorServer keys = KeyPairIteratorServer.create(InvocationEndPointFactory.getLocal(), "user", "host", List.of(source),
                (user, host, key) -> key.equals(publicKey),
                (user, host, available, attempted) -> available.stream().filter(k -> !attempted.contains(k)).findFirst().orElse(null), null);
        try {
            assertSame(preferred, keys.getNext());
            assertNull(keys.getNext());
        } finally {
            // close sits in finally, so the iterator is released even when an assertion fails.
            keys.close();
        }
    }

    private static void startOverSsh(Path dir, boolean emptyFirstCommand) throws Exception {
        // user.home is redirected before anything else runs, so any code that reads it during this
        // test sees the temporary folder instead of the real home.
        System.setProperty("user.home", dir.resolve("home").toString());
        DemoLicenseManager licence = DemoLicenseManager.getInstance();
        // Fails only when the licence is both a time-limited demo and expired; any other licence
        // state passes.
        assertTrue(!(licence.isTimeLimitedDemo() && licence.isExpired()), "the evaluation period has ended");
        RXSecurity.init();
        // freePort closes its probe socket before returning, so the port is unbound again when
        // sshd is told to listen on it.
        int port = freePort();
        // startSshd returns only once sshd accepts TCP connections, so the client definition below
        // can point at the port straight away.
        Process sshd = startSshd(dir, port);
        // All later steps sit inside try, so finally destroys the sshd process on any failure.
        try {
            // The user's key directory, named in X Manager's key-source settings.
            Path keys = Files.createDirectories(dir.resolve("keys"));
            // The same public key is sshd's only authorized key, so this pair, found under the
            // names id_rsa and id_rsa.pub, is the one that can log in.
            copy(KEYS + "rsa.pem", keys.resolve("id_rsa"));
            copy(KEYS + "rsa.pub", keys.resolve("id_rsa.pub"));
            UserKeySourcesFile sources = UserKeySourcesFile.create();
            UserKeySourceElement source = UserKeySourceElement.create(UserKeySourceType.DIRECTORY);
            source.getProperties().add(PropertyElement.create(UserKeySourceElement.DIRECTORY_PROPERTY, keys.toString()));
            sources.getUserKeySources().add(source);
            // The key-sources file's parent folder may not exist under the fresh home, so it is
            // created before the writer runs.
            Files.createDirectories(PathPolicy.getInstance().getUserKeySourcesFile().getParentFile().toPath());
            new UserKeySourcesFileWriter().writeToFile(sources, PathPolicy.getInstance().getUserKeySourcesFile());

            // A session on a free display and an SSH client definition whose command records the display it is given.
            int display = freeDisplay();
            // Its fonts are Debian's misc fonts (xfonts-base), as the session tests use.
            FontCollectionElementImpl misc = FontCollectionElementImpl.createDirectoryCollection();
            // A random id lets the session refer to this collection by id and name through a
            // DefinitionRefElement.
            misc.setId(UUID.randomUUID());
            misc.setName("misc");
            misc.setCatalogName("misc");
            misc.setDirectoryConfig(DirectoryFontCollectionElement.create("/usr/share/fonts/X11/misc", 0));
            XSessionElement session = XSessionElement.create(false);
            session.setName("ssh session");
            // The session's default font path entries are cleared, so the misc collection is its
            // only entry.
            session.getFontPathElements().clear();
            session.getFontPathElements().add(new DefinitionRefElement(misc.getId(), "misc"));
            // With the required-display flag on, the session asks for exactly the display
            // freeDisplay found, which is the number the recorded text is matched against later.
            session.setDisplayNumber(display);
            session.setRequireDisplayNumberEnabled(true);
            XClientElement client = XClientElement.create();
            client.setName("ssh client");
            client.setHost("127.0.0.1");
            // Loopback host, the current OS user and the sshd port bind the definition to the sshd
            // started by this same user.
            client.setUser(System.getProperty("user.name"));
            client.setConnectionType(ConnectionType.SSH);
            client.getSshConfig().setPort(port);
            // With X11 tunnelling off, the command connects straight to TCP port 6000 plus the
            // display number instead of through the SSH connection.
            client.getSshConfig().setTunnelX11(false);
            client.setHostTypeRef(new DefinitionRefElement(HostTypeElement.createGeneric()));
            // The default session ref is the session X Manager starts for this client, whose
            // display %IP#% in the command is expected to name.
            client.setDefaultSessionRef(new DefinitionRefElement(session));
            Path out = dir.resolve("display.txt");
            AppCommandsElement commands = new AppCommandsElement();
            // Single-command mode is on only without the leading empty command; with it, the list
            // holds two commands.
            commands.setSingleCommand(!emptyFirstCommand);
            if (emptyFirstCommand)
                commands.getCommands().add(new ShellPromptElement("%prompt%", "", false));
            // The host records the display it is given and connects to it as a minimal X client (a little-endian
            // connection setup over bash's /dev/tcp), so X Manager sees its client arrive.
            commands.getCommands().add(new ShellPromptElement("%prompt%", "echo %IP#% > " + out
                    + "; exec 3<>/dev/tcp/127.0.0.1/" + (6000 + display)
                    + "; printf 'l\\0\\013\\0\\0\\0\\0\\0\\0\\0\\0\\0' >&3; head -c 8 <&3 > /dev/null; sleep 1", false));
            client.setCommands(commands);
            SettingsFile settings = SettingsFile.create();
            // The collection, session and client go into one settings file, so a single import
            // brings in everything the client refers to; each entry takes the current time.
            settings.getFontCollections().add(FontCollectionEntry.create(misc, System.currentTimeMillis()));
            settings.getXSessions().add(XSessionEntry.create(session, System.currentTimeMillis()));
            settings.getXClients().add(XClientEntry.create(client, System.currentTimeMillis()));
            Path file = dir.resolve("ssh.rxd");
            new SettingsFileWriter().writeToFile(settings, file.toFile());

            // Swing executors run the model's foreground work on the event thread, which is why
            // each model call below goes through onEdt.
            TaskExecutors executors = TaskExecutors.createForSwing();
            LocalXManagerModel model = onEdt(() -> LocalXManagerModel.createOnForegroundExecutor(executors, new XManagerPreferences(),
                    new DatabaseFactoryImpl(PathPolicy.getInstance().getDefaultDatabaseDirectory(), SensitiveDirectoryFactoryForUser.getInstance()),
                    new RWebParameters()));
            // onEdt only hands back the start task; await then runs on the test thread, leaving
            // the event thread free for the work the task needs.
            onEdt(model::start).await();
            XManagerDomainModel domain = null;
            // Polls up to 300 times at 100 ms, about 30 s, until the domain model is CONNECTED.
            // Each pass fetches it again because it can still be null. After 300 passes the loop
            // ends whatever the state.
            for (int i = 0; i < 300 && (domain == null || onEdt(domain::getState) != DomainModel.State.CONNECTED); i++) {
                Thread.sleep(100);
                domain = onEdt(model::getDomainModel);
            }
            // domain is reassigned in the loop and so cannot be captured by the lambdas below;
            // this unchanging copy can.
            XManagerDomainModel local = domain;
            onEdt(() -> local.importSettings(file.toString())).await();
            // The user accepts the host's key when asked.
            UserPrompter prompter = prompt -> PromptResult.OK;
            // The task ends once the session has accepted the client the command started.
            onEdt(() -> local.startClient("ssh client", null, prompter)).await();

            // Waits up to about 30 s for the host to write the file; if it never appears,
            // readString throws and the test fails.
            for (int i = 0; i < 300 && !Files.exists(out); i++)
                Thread.sleep(100);
            String shown = Files.readString(out).trim();
            assertTrue(shown.matches(".+:" + display + "(\\.0)?"), shown);
        } finally {
            // destroy stops the sshd process whether the test passed or failed.
            sshd.destroy();
        }
    }

    /** OpenSSH's sshd as the SSH client's tests start it: own host key, the test key as the only authorized key. */
    private static Process startSshd(Path dir, int port) throws Exception {
        Path hostKey = dir.resolve("host_key");
        // Creates a fresh ECDSA host key with an empty passphrase in the temporary folder; waitFor
        // makes sure the key file exists before the config names it.
        new ProcessBuilder("ssh-keygen", "-q", "-t", "ecdsa", "-N", "", "-f", hostKey.toString()).inheritIO().start().waitFor();
        copy(KEYS + "rsa.pub", dir.resolve("authorized_keys"));
        Path config = dir.resolve("sshd_config");
        // sshd listens only on loopback at the given port and takes keys from the temporary
        // folder. StrictModes no skips permission checks on those files. With passwords off, only
        // the test key can log in, and root login is allowed for runs as root. The trailing empty
        // string ends the file with a newline.
        Files.writeString(config, String.join("\n",
                "Port " + port, "ListenAddress 127.0.0.1", "HostKey " + hostKey,
                "AuthorizedKeysFile " + dir.resolve("authorized_keys"), "StrictModes no", "UsePAM no",
                "PermitRootLogin yes", "PasswordAuthentication no", "PidFile " + dir.resolve("sshd.pid"), ""));
        // Creates /run/sshd only when the test runs as root.
        if ("root".equals(System.getProperty("user.name")))
            Files.createDirectories(Path.of("/run/sshd"));
        // -D keeps sshd in the foreground, so this Process is sshd itself and destroy stops it. -e
        // sends its log to stderr, which goes into sshd.log together with stdout.
        Process sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start();
        // Tries a TCP connect every 100 ms, and a successful connect returns. It gives up after
        // 101 attempts, or at once if sshd has exited, putting sshd.log into the message.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return sshd;
            } catch (java.io.IOException e) {
                if (i == 100 || !sshd.isAlive())
                    throw new IllegalStateException("sshd did not start: " + Files.readString(dir.resolve("sshd.log")), e);
                Thread.sleep(100);
            }
        }
    }

    private static void copy(String resource, Path to) throws Exception {
        try (InputStream in = SshClientStartTest.class.getResourceAsStream(resource)) {
            // Files.copy without options fails if the target exists, so each destination is
            // written only once per temporary folder.
            Files.copy(in, to);
        }
    }

    private static int freePort() throws Exception {
        // Port 0 on the loopback address lets the OS choose a free port; try-with-resources closes
        // the socket before the number is used.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private static int freeDisplay() throws Exception {
        // Skips displays with an X socket or lock file in /tmp, then checks that TCP port 6000
        // plus the display can be bound. For example, with /tmp/.X90-lock present and port 6091
        // free, it returns 91. The probe socket is closed on return.
        for (int display = 90; display <= 99; display++) {
            if (new java.io.File("/tmp/.X11-unix/X" + display).exists() || new java.io.File("/tmp/.X" + display + "-lock").exists())
                continue;
            try (ServerSocket probe = new ServerSocket(6000 + display)) {
                return display;
            } catch (java.io.IOException inUse) {
                // try the next display
            }
        }
        throw new java.io.IOException("no free X display between :90 and :99");
    }

    /**
     * Runs the callable on the AWT event thread and waits for it. Result and exception pass back
     * through AtomicReferences, since the lambda cannot assign locals, and any Exception is
     * rethrown on the caller's thread. It must not be called from the event thread, where
     * invokeAndWait throws.
     */
    private static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }
}
