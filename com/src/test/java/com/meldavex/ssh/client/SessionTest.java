package com.meldavex.ssh.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.meldavex.rx.security.RXSecurity;
import com.meldavex.security.keyfile.KeyFileReader;
import com.meldavex.security.keyfile.PrivateKeyFile;
import com.meldavex.security.keyfile.PublicKeyFile;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.DefaultIdentityRepository;
import com.meldavex.ssh.identity.Identity;
import com.meldavex.ssh.identity.IdentityFactory;
import com.meldavex.ssh.security.jce.DefaultAlgorithmFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The SSH client against OpenSSH's sshd, started on a free loopback port with its own host key and the test key
 * as the only authorized key.
 */
@Timeout(60)
class SessionTest {

    private static final String KEYS = "/com/meldavex/security/keyfile/";
    private static Process sshd;
    private static int port;

    private static Object readKey(String name) throws Exception {
        try (InputStream in = new BufferedInputStream(SessionTest.class.getResourceAsStream(KEYS + name))) {
            return KeyFileReader.read(in);
        }
    }

    @BeforeAll
    static void startSshd() throws Exception {
        // The program's own security start-up.
        RXSecurity.init();
        Path dir = Files.createTempDirectory("sshd");
        Path hostKey = dir.resolve("host_key");
        new ProcessBuilder("ssh-keygen", "-q", "-t", "ecdsa", "-N", "", "-f", hostKey.toString()).inheritIO().start().waitFor();
        try (InputStream in = SessionTest.class.getResourceAsStream(KEYS + "rsa.pub")) {
            Files.copy(in, dir.resolve("authorized_keys"));
        }
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path config = dir.resolve("sshd_config");
        Files.writeString(config, String.join("\n",
                "Port " + port, "ListenAddress 127.0.0.1", "HostKey " + hostKey,
                "AuthorizedKeysFile " + dir.resolve("authorized_keys"), "StrictModes no", "UsePAM no", "Ciphers +aes128-cbc",
                "PermitRootLogin yes", "PasswordAuthentication no", "PidFile " + dir.resolve("sshd.pid"), ""));
        if ("root".equals(System.getProperty("user.name")))
            Files.createDirectories(Path.of("/run/sshd"));
        sshd = new ProcessBuilder("/usr/sbin/sshd", "-D", "-e", "-f", config.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("sshd.log").toFile()).start();
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                if (i == 100 || !sshd.isAlive())
                    throw new IllegalStateException("sshd did not start: " + Files.readString(dir.resolve("sshd.log")), e);
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopSshd() {
        if (sshd != null)
            sshd.destroy();
    }

    private static final UserInfo NO_PROMPTS = new UserInfo() {
        public byte[] promptForPassword(String prompt) { return null; }
        public byte[] promptForPassphrase(Identity identity) { return null; }
        public byte[] promptForPasswordChange(String type, String message) { return null; }
        public byte[][] promptForKeyboardInteractive(String name, String instructions, String language, String[] prompts, boolean[] echo) { return null; }
        public String getSecurityToken() { return null; }
        public void showBanner(String message, String language) { }
    };

    private static Session connect(boolean withKey) throws Exception {
        return connect(withKey, null);
    }

    private static Session connect(boolean withKey, String ciphers) throws Exception {
        Session session = new Session("test", Locale.ENGLISH, new DefaultAlgorithmFactory(false));
        if (ciphers != null)
            session.setCipherAlgorithms(ciphers);
        DefaultIdentityRepository identities = new DefaultIdentityRepository();
        if (withKey) {
            Identity identity = new IdentityFactory().create("test",
                    ((PublicKeyFile) readKey("rsa.pub")).getPublicKey(), (PrivateKeyFile) readKey("rsa.pem"));
            identities = new DefaultIdentityRepository(identity);
        }
        session.connect(System.getProperty("user.name"), "127.0.0.1", port, NO_PROMPTS, (host, key) -> true, identities);
        return session;
    }

    @Test
    void runsACommandAfterPublicKeyAuthentication() throws Exception {
        runEchoHello(connect(true));
    }

    /** In FIPS mode the provider may hold CBC blocks back from update; every packet must still come out whole. */
    @Test
    void runsACommandOverAes128Cbc() throws Exception {
        Session session = connect(true, "aes128-cbc");
        assertEquals("aes128-cbc", session.getC2SCipherAlgorithm());
        assertEquals("aes128-cbc", session.getS2CCipherAlgorithm());
        runEchoHello(session);
    }

    private static void runEchoHello(Session session) throws Exception {
        try {
            ExecChannel channel = session.createExecChannel();
            channel.connect().await();
            Pipe.SourceChannel out = channel.getStdOut();
            channel.exec("echo hello; exit 3").await();

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            while (out.read(buffer) >= 0) {
                output.write(buffer.array(), 0, buffer.position());
                buffer.clear();
            }
            assertEquals("hello\n", output.toString(StandardCharsets.UTF_8));
            for (int i = 0; i < 100 && channel.getExitStatus() == -1; i++)
                Thread.sleep(50);
            assertEquals(3, channel.getExitStatus());
        } finally {
            session.disconnect().await();
        }
    }

    /** A DSA host key's signature whose r starts with a zero byte and then a byte below 0x80 still verifies. */
    @Test
    void dssSignatureWithLeadingZeroByteVerifies() throws Exception {
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("DSA", "SUN");
        generator.initialize(1024);
        java.security.KeyPair keyPair = generator.generateKeyPair();
        byte[] data = "exchange hash".getBytes(StandardCharsets.UTF_8);
        byte[] blob = new byte[40];
        do {
            java.security.Signature signer = java.security.Signature.getInstance("SHA1withDSA", "SUN");
            signer.initSign(keyPair.getPrivate());
            signer.update(data);
            org.bouncycastle.asn1.ASN1Sequence der = org.bouncycastle.asn1.ASN1Sequence.getInstance(signer.sign());
            for (int i = 0; i < 2; i++) {
                byte[] value = org.bouncycastle.asn1.ASN1Integer.getInstance(der.getObjectAt(i)).getPositiveValue().toByteArray();
                int length = Math.min(value.length, 20);
                java.util.Arrays.fill(blob, 20 * i, 20 * i + 20, (byte) 0);
                System.arraycopy(value, value.length - length, blob, 20 * i + 20 - length, length);
            }
        } while (blob[0] != 0 || blob[1] < 0);
        ByteBuffer encoded = ByteBuffer.allocate(4 + 7 + 4 + 40);
        encoded.putInt(7).put("ssh-dss".getBytes(StandardCharsets.US_ASCII)).putInt(40).put(blob);

        java.security.Signature verifier = java.security.Signature.getInstance("SHA1withDSA", "SUN");
        verifier.initVerify(keyPair.getPublic());
        verifier.update(data);
        assertEquals(true, verifier.verify(com.meldavex.ssh.security.SshSignature.decode(encoded.array()).getSignature()));
    }

    @Test
    void refusedWithoutAnAcceptedKey() {
        LocalDisconnectException e = assertThrows(LocalDisconnectException.class, () -> connect(false));
        assertEquals("User authentication failed", e.getMessage());
    }

    /** A connect that fails at the socket leaves the session closed, so the same session can connect again. */
    @Test
    void connectsAgainAfterAFailedConnect() throws Exception {
        Session session = new Session("test", Locale.ENGLISH, new DefaultAlgorithmFactory(false));
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(java.io.IOException.class, () -> session.connect(System.getProperty("user.name"), "127.0.0.1",
                closedPort, NO_PROMPTS, (host, key) -> true, new DefaultIdentityRepository()));
        Identity identity = new IdentityFactory().create("test",
                ((PublicKeyFile) readKey("rsa.pub")).getPublicKey(), (PrivateKeyFile) readKey("rsa.pem"));
        session.connect(System.getProperty("user.name"), "127.0.0.1", port, NO_PROMPTS, (host, key) -> true,
                new DefaultIdentityRepository(identity));
        runEchoHello(session);
    }

    /** Received data comes off the local window by its length only. */
    @Test
    void receivedDataComesOffTheWindowByItsLength() throws Exception {
        Session session = connect(true);
        try {
            ExecChannel channel = session.createExecChannel();
            channel.connect().await();
            int window = channel.getLocalWindowSize();
            Pipe.SourceChannel out = channel.getStdOut();
            channel.exec("head -c 1000 /dev/zero").await();
            int read = 0;
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            for (int n; (n = out.read(buffer)) >= 0; buffer.clear())
                read += n;
            assertEquals(1000, read);
            assertEquals(window - 1000, channel.getLocalWindowSize());
        } finally {
            session.disconnect().await();
        }
    }

    /** A second X11 forwarding request on a channel fails at once, and the session goes on. */
    @Test
    @Timeout(20)
    void repeatedX11ForwardingRequestFailsAndTheSessionGoesOn() throws Exception {
        Session session = connect(true);
        ExecChannel channel = session.createExecChannel();
        channel.connect().await();
        byte[] cookie = new byte[16];
        try {
            channel.requestX11Forwarding(0, 0, "MIT-MAGIC-COOKIE-1", cookie).await();
        } catch (com.meldavex.ssh.exception.ChannelRequestFailedException refusedByThisSshd) {
        }
        assertThrows(com.meldavex.ssh.exception.ChannelRequestFailedException.class,
                () -> channel.requestX11Forwarding(0, 0, "MIT-MAGIC-COOKIE-1", cookie).await());
        runEchoHello(session);
    }

    /** Through a SOCKS5 proxy that sends the server's greeting right behind its reply. */
    @Test
    @Timeout(20)
    void connectsThroughASocks5Proxy() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Thread relay = new Thread(() -> {
                try (Socket client = proxy.accept(); Socket server = new Socket("127.0.0.1", port)) {
                    InputStream in = client.getInputStream();
                    in.readNBytes(4); // greeting: 5, 2, no auth, user/password
                    client.getOutputStream().write(new byte[] {5, 0});
                    in.readNBytes(10); // connect to an IPv4 address
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    reply.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
                    InputStream serverIn = server.getInputStream();
                    for (int b; (b = serverIn.read()) != '\n'; )
                        reply.write(b);
                    reply.write('\n');
                    client.getOutputStream().write(reply.toByteArray());
                    Thread back = new Thread(() -> {
                        try {
                            serverIn.transferTo(client.getOutputStream());
                        } catch (java.io.IOException ignore) {
                        }
                    });
                    back.start();
                    in.transferTo(server.getOutputStream());
                    back.join();
                } catch (Exception ignore) {
                }
            });
            relay.setDaemon(true);
            relay.start();
            Session session = new Session("test", Locale.ENGLISH, new DefaultAlgorithmFactory(false));
            session.setSocketFactory(new com.meldavex.ssh.client.proxy.SocksProxySocketFactory(
                    new com.meldavex.ssh.client.proxy.socks.SocksProxySettings((byte) 5, "127.0.0.1", proxy.getLocalPort(), null),
                    session.getLogger()));
            Identity identity = new IdentityFactory().create("test",
                    ((PublicKeyFile) readKey("rsa.pub")).getPublicKey(), (PrivateKeyFile) readKey("rsa.pem"));
            session.connect(System.getProperty("user.name"), "127.0.0.1", port, NO_PROMPTS, (host, key) -> true,
                    new DefaultIdentityRepository(identity));
            runEchoHello(session);
        }
    }
}
