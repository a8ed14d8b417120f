/*
 * Reads and writes PEM blocks, and holds the key-encoding helpers shared by the encrypted and
 * unencrypted private key subclasses. read scans to the first BEGIN line, collects header lines
 * and the base64 body up to the matching END line, and decodes the body. It then dispatches on the
 * label to a certificate file, an encrypted key file or a plain key file. write emits the markers,
 * any header lines followed by a blank line, and the subclass's content as base64 lines of 64
 * characters. Buffers that may hold key material are zeroed once they have been used.
 */
package com.meldavex.security.keyfile.pem;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.FileHeader;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidKeyFileException;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.UnsupportedKeyEncodingException;
import com.meldavex.security.keyfile.UnsupportedKeyFileException;
import com.meldavex.security.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;

/**
 * <p>A PEM file: base64 content between "-----BEGIN type-----" and "-----END type-----" lines
 * (RFC 7468), with the optional "Key: value" header lines of RFC 1421 that encrypted private keys
 * carry (Proc-Type and DEK-Info).</p>
 */
public abstract class PemFile implements KeyFile {
    /**
     * These labels are matched exactly against the text of the BEGIN marker to choose which file
     * class read builds.
     */
    public static final String RSA_PRIVATE_KEY = "RSA PRIVATE KEY";
    public static final String DSA_PRIVATE_KEY = "DSA PRIVATE KEY";
    public static final String CERTIFICATE = "CERTIFICATE";

    private static final String BEGIN = "-----BEGIN ";
    private static final String END = "-----END ";
    private static final String DASHES = "-----";

    /**
     * Base64 lines are 64 characters long (RFC 7468 2).
     */
    private static final int LINE_LENGTH = 64;

    /**
     * This is the label of the BEGIN and END markers; the static helpers also use it to choose
     * between RSA and DSA handling.
     */
    private final String type;
    private final FileHeader header;

    protected PemFile(String type, FileHeader header) {
        this.type = type;
        this.header = header;
    }

    /**
     * The label of the BEGIN and END lines, e.g. "RSA PRIVATE KEY".
     */
    public String getType() {
        return type;
    }

    public FileHeader getHeader() {
        return header;
    }

    /**
     * The bytes that are written in base64 between the markers.
     */
    public abstract byte[] getContent() throws IOException;

    @Override
    public void write(OutputStream output) throws IOException {
        // Line endings follow the platform. read accepts both LF and CRLF because readLine and
        // trim drop them.
        final String newLine = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder();
        sb.append(BEGIN).append(type).append(DASHES).append(newLine);
        for (FileHeader.Entry entry : header.getEntryList()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append(newLine);
        }
        // A blank line separates the RFC 1421 headers from the base64 body; a file with no headers
        // gets no blank line.
        if (!header.getEntryList().isEmpty()) {
            sb.append(newLine);
        }
        output.write(sb.toString().getBytes("UTF-8"));

        // getContent runs after the BEGIN and header lines have been written, so if it throws, the
        // stream holds a partial block.
        byte[] content = getContent();
        byte[] base64 = Base64.toBase64(content);
        try {
            // For example, 100 base64 bytes give a line of 64 characters and a line of 36, each
            // followed by the separator; empty content writes no body lines at all.
            for (int i = 0; i < base64.length; i += LINE_LENGTH) {
                output.write(base64, i, Math.min(LINE_LENGTH, base64.length - i));
                output.write(newLine.getBytes("UTF-8"));
            }
        } finally {
            // The content may be a private key in the clear.
            Arrays.fill(content, (byte) 0);
            // The base64 copy is wiped too, because it encodes the same bytes.
            Arrays.fill(base64, (byte) 0);
        }
        output.write((END + type + DASHES + newLine).getBytes("UTF-8"));
    }

    /**
     * Reads the first PEM block of the input: an RSA or DSA private key, encrypted or not, or an
     * X.509 certificate.
     */
    public static PemFile read(InputStream input)
            throws IOException, InvalidKeyFileException, InvalidKeyEncodingException {
        // The input is decoded as UTF-8; markers and base64 are ASCII, so the charset only affects
        // header values.
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));

        String line = reader.readLine();
        // Any text before the first BEGIN line is skipped, and blocks after the first END are
        // ignored.
        while (line != null && !line.trim().startsWith(BEGIN)) {
            line = reader.readLine();
        }
        if (line == null) {
            throw new InvalidKeyFileException("Invalid PEM file: Missing begin marker.");
        }
        line = line.trim();
        // The length check keeps the substring below in range. For example, "-----BEGIN X-----"
        // has 17 characters, and removing the 11-character prefix and the 5 dashes leaves the type
        // "X".
        if (!line.endsWith(DASHES) || line.length() < BEGIN.length() + DASHES.length()) {
            throw new InvalidKeyFileException("Invalid PEM file: Invalid begin marker.");
        }
        final String type = line.substring(BEGIN.length(), line.length() - DASHES.length());
        // The END line must carry the same label. An END line with a different label is taken as
        // body text, so reading goes on until a matching END line appears or the input runs out
        // and the missing-marker error is thrown.
        final String endMarker = END + type + DASHES;

        List<FileHeader.Entry> entries = new ArrayList<FileHeader.Entry>();
        StringBuilder body = new StringBuilder();
        boolean inHeader = true;
        while (true) {
            line = reader.readLine();
            if (line == null) {
                throw new InvalidKeyFileException("Invalid PEM file: Missing end marker.");
            }
            line = line.trim();
            if (line.equals(endMarker)) {
                break;
            }
            int colon = line.indexOf(':');
            // A line counts as a header only while no body line has been seen and it has a colon
            // after at least one character. The first line that is not a header, including the
            // blank separator, ends the header for good, so any later line is body text.
            if (inHeader && colon > 0) {
                entries.add(new FileHeader.Entry(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
            } else {
                inHeader = false;
                body.append(line);
            }
        }

        final byte[] content;
        try {
            // Body lines are joined without separators, so the decoder sees one continuous base64
            // string; an IndexOutOfBoundsException from the decoder is reported as an invalid
            // file.
            content = Base64.fromBase64(body.toString().getBytes("UTF-8"));
        } catch (IndexOutOfBoundsException e) {
            throw new InvalidKeyFileException("Invalid PEM file", e);
        }
        final FileHeader header = new FileHeader(entries);

        if (type.equals(CERTIFICATE)) {
            try {
                // A CertificateException from the X.509 factory, such as unreadable DER, becomes
                // an InvalidKeyFileException.
                X509Certificate certificate = (X509Certificate) SecurityFactory.getInstance()
                        .getCertificateFactory("X.509").generateCertificate(new ByteArrayInputStream(content));
                return new PemX509CertificateFile(header, certificate);
            } catch (CertificateException e) {
                throw new InvalidKeyFileException("Invalid certificate file", e);
            }
        }
        if (type.equals(RSA_PRIVATE_KEY) || type.equals(DSA_PRIVATE_KEY)) {
            String procType = header.getValue(EncryptedBody.PROC_TYPE);
            // The key is treated as encrypted only when the Proc-Type value contains the ENCRYPTED
            // marker; otherwise it is treated as plain DER.
            if (procType != null && procType.contains(EncryptedBody.ENCRYPTED)) {
                return new PemEncryptedFile(type, header, EncryptedBody.create(header, content));
            }
            try {
                // The plain key is decoded now, so a malformed key fails at read time. The file's
                // constructor clones the bytes, which allows the finally block to wipe the decoded
                // buffer.
                return new PemPrivateKeyFile(type, header, decodePrivateKeySpec(type, content), content);
            } finally {
                Arrays.fill(content, (byte) 0);
            }
        }
        // Any other label, for example "PUBLIC KEY", is rejected only after its body has been
        // decoded.
        throw new UnsupportedKeyFileException("Unsupported PEM file type: " + type);
    }

    /**
     * The PEM type of a private key: RSA or DSA.
     */
    static String getPrivateKeyType(PrivateKey privateKey) throws UnsupportedKeyEncodingException {
        // RSA is tested first. A key that is neither RSA nor DSA, such as an EC key, is rejected
        // and its algorithm name is reported.
        if (privateKey instanceof RSAPrivateKey) {
            return RSA_PRIVATE_KEY;
        } else if (privateKey instanceof DSAPrivateKey) {
            return DSA_PRIVATE_KEY;
        }
        throw new UnsupportedKeyEncodingException("Unsupported key algorithm: " + privateKey.getAlgorithm());
    }

    /**
     * The DER of the key pair: PKCS#1 RSAPrivateKey or the OpenSSL DSA private key sequence.
     */
    static byte[] encodePrivateKey(PublicKey publicKey, PrivateKey privateKey) throws UnsupportedKeyEncodingException {
        try {
            if (privateKey instanceof RSAPrivateKey && publicKey instanceof RSAPublicKey) {
                RSAPublicKey rsaPublic = (RSAPublicKey) publicKey;
                RSAPrivateKeySpec privateSpec;
                // A CRT key keeps its primes, exponents and coefficient in the encoding; a plain
                // RSA private key is encoded with only its modulus and private exponent.
                if (privateKey instanceof RSAPrivateCrtKey) {
                    RSAPrivateCrtKey key = (RSAPrivateCrtKey) privateKey;
                    privateSpec = new RSAPrivateCrtKeySpec(key.getModulus(), key.getPublicExponent(),
                            key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(),
                            key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient());
                } else {
                    RSAPrivateKey key = (RSAPrivateKey) privateKey;
                    privateSpec = new RSAPrivateKeySpec(key.getModulus(), key.getPrivateExponent());
                }
                // The public modulus and exponent are taken from the public key, not from the
                // private one.
                RSAKeyPairSpec spec = new RSAKeyPairSpec(
                        new RSAPublicKeySpec(rsaPublic.getModulus(), rsaPublic.getPublicExponent()), privateSpec);
                return PKCS1EncodedKeySpec.encode(spec).getEncoded(ASN1Encoding.DER);
            } else if (privateKey instanceof DSAPrivateKey && publicKey instanceof DSAPublicKey) {
                DSAPrivateKey key = (DSAPrivateKey) privateKey;
                DSAPublicKey dsaPublic = (DSAPublicKey) publicKey;
                // The public part and the private part each take the domain parameters p, q and g
                // from their own key.
                DSAKeyPairSpec spec = new DSAKeyPairSpec(
                        new DSAPublicKeySpec(dsaPublic.getY(), dsaPublic.getParams().getP(),
                                dsaPublic.getParams().getQ(), dsaPublic.getParams().getG()),
                        new DSAPrivateKeySpec(key.getX(), key.getParams().getP(),
                                key.getParams().getQ(), key.getParams().getG()));
                return EncodedDSAPrivateKeySpec.encode(spec).getEncoded(ASN1Encoding.DER);
            }
        } catch (IOException e) {
            // A failure in the ASN.1 DER writer is reported as an unsupported encoding.
            throw new UnsupportedKeyEncodingException(e);
        }
        // This is reached when the algorithms of the two keys differ, for example an RSA public
        // key with a DSA private key, as well as for other algorithms.
        throw new UnsupportedKeyEncodingException("Unsupported key pair: " + publicKey.getAlgorithm()
                + "/" + privateKey.getAlgorithm());
    }

    static KeySpec decodePrivateKeySpec(String type, byte[] content) throws InvalidKeyEncodingException {
        if (type.equals(RSA_PRIVATE_KEY)) {
            return PKCS1EncodedKeySpec.decode(content).getPrivateKeySpec();
        }
        // Any type other than the RSA label is parsed as DSA, so callers must pass one of the two
        // private key labels.
        return EncodedDSAPrivateKeySpec.decode(content).getPrivateKeySpec();
    }

    static PrivateKey generatePrivateKey(String type, KeySpec spec)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The same rule applies here: the RSA label selects the RSA key factory and any other
        // label selects DSA.
        KeyFactory factory = SecurityFactory.getInstance().getKeyFactory(type.equals(RSA_PRIVATE_KEY) ? "RSA" : "DSA");
        return factory.generatePrivate(spec);
    }
}
