package stubs.pkid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.meldavex.pkid.client.PkiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command line's validate against the stand-in pkid server on a free loopback port, whose folder holds one
 * root CA as trust anchor and the intermediate CA's CRL.
 */
@Timeout(60)
class ValidateTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @TempDir
    Path dir;

    private static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey issuerKey, int serial,
            long from, long to, boolean ca) throws Exception {
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
                new Date(from), new Date(to), new X500Name(subject), key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        if (ca) {
            // The revocation check takes a CRL only from an issuer whose key usage allows CRL signing.
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        }
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    private static String pem(String type, byte[]... blocks) {
        StringBuilder text = new StringBuilder();
        for (byte[] block : blocks) {
            text.append("-----BEGIN ").append(type).append("-----\n").append(Base64.getMimeEncoder().encodeToString(block))
                    .append("\n-----END ").append(type).append("-----\n");
        }
        return text.toString();
    }

    /** Runs `validate --hostName host.test` on the chain; returns what the client printed. */
    private String validate(PkidServer server, String name, X509Certificate... chain) throws Exception {
        byte[][] blocks = new byte[chain.length][];
        for (int i = 0; i < chain.length; i++) {
            blocks[i] = chain[i].getEncoded();
        }
        File file = dir.resolve(name + ".pem").toFile();
        Files.write(file.toPath(), pem("CERTIFICATE", blocks).getBytes(StandardCharsets.US_ASCII));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int code = PkiClient.execute(new String[] { "validate", "--service", "127.0.0.1:" + server.getPort(), "--key",
                dir.resolve("pkid/pkid.pub").toString(), "--hostName", "host.test", file.getPath() },
                new PrintStream(out, true), new PrintStream(out, true));
        String printed = out.toString().trim();
        assertEquals(printed.startsWith("Certificate is valid.") ? 0 : PkiClient.CERTIFICATE_VALIDATION_FAILED, code, printed);
        return printed;
    }

    @Test
    void acceptsAGoodChain() throws Exception {
        KeyPair root = rsa();
        KeyPair intermediate = rsa();
        KeyPair host = rsa();
        long now = System.currentTimeMillis();
        X509Certificate rootCertificate = certificate("CN=Test Root", root.getPublic(), "CN=Test Root", root.getPrivate(), 1, now - DAY, now + DAY, true);
        X509Certificate intermediateCertificate = certificate("CN=Test Intermediate", intermediate.getPublic(), "CN=Test Root", root.getPrivate(), 2,
                now - DAY, now + DAY, true);
        JcaX509v2CRLBuilder crl = new JcaX509v2CRLBuilder(intermediateCertificate, new Date(now - DAY));
        crl.setNextUpdate(new Date(now + DAY));
        byte[] crlBytes = new JcaX509CRLConverter().getCRL(crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(intermediate.getPrivate())))
                .getEncoded();
        Files.createDirectories(dir.resolve("pkid/anchors"));
        Files.createDirectories(dir.resolve("pkid/crls"));
        Files.write(dir.resolve("pkid/anchors/root.pem"), pem("CERTIFICATE", rootCertificate.getEncoded()).getBytes(StandardCharsets.US_ASCII));
        Files.write(dir.resolve("pkid/crls/intermediate.crl"), crlBytes);

        try (PkidServer server = new PkidServer(dir.resolve("pkid").toFile(), 0)) {
            Thread serving = new Thread(server::run);
            serving.setDaemon(true);
            serving.start();

            assertEquals("Certificate is valid. Identity is valid.", validate(server, "good",
                    certificate("CN=host.test", host.getPublic(), "CN=Test Intermediate", intermediate.getPrivate(), 3, now - DAY, now + DAY, false),
                    intermediateCertificate));
        }
    }
}
