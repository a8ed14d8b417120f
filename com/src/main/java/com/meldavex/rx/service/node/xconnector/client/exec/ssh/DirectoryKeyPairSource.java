/*
 * Loads SSH key pairs from a directory by pairing each private key file with a sibling file that
 * has the same name plus ".pub", ".cer" or ".crt". getKeyPairs lists only the files that have such
 * a sibling. It then loads each one through loadKeyPair, which sorts the private key into plain or
 * encrypted and the sibling into a raw public key or an X.509 certificate. Each pair created gets
 * its own RXAPrivateKeyOpsServer, which is recorded in servers and closed by close(). After
 * close(), getKeyPairs throws IllegalStateException.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.jni.rxnative.DefaultFileFactory;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForUser;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ssh.NoPublicKeyFileFoundError;
import com.meldavex.rx.messages.keys.InvalidCertificateFileError;
import com.meldavex.rx.messages.keys.InvalidPrivateKeyFileError;
import com.meldavex.rx.messages.keys.InvalidPublicKeyFileError;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.service.security.KeyFileUtil;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.security.keyfile.CertificateFile;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.PrivateKeyFile;
import com.meldavex.security.keyfile.PublicKeyFile;
import com.meldavex.ssh.identity.PrivateKeyOps;
import com.meldavex.ssh.identity.PrivateKeyOpsFactory;

import java.io.File;
import java.io.FileFilter;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DirectoryKeyPairSource implements KeyPairSource {
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    private static final PrivateKeyOpsFactory privateKeyOpsFactory = new PrivateKeyOpsFactory();

    private final File directory;
    private final KeyPairPasswordCallback callback;

    /**
     * One server is added for every key pair built, and getKeyPairs reloads from disk each time,
     * so repeated calls keep adding servers until close() closes them all.
     */
    private final List<RXAPrivateKeyOpsServer> servers = new ArrayList<RXAPrivateKeyOpsServer>();

    /**
     * Set only by close(); once true, getKeyPairs throws and a second close() does nothing.
     */
    private boolean closed = false;

    DirectoryKeyPairSource(File directory, KeyPairPasswordCallback callback) {
        this.directory = directory;
        this.callback = callback;
    }

    /**
     * If listFiles returns null, the result is an empty list. A file that fails with RXException
     * is logged and skipped, so one bad key does not hide the others; any other exception type
     * propagates to the caller.
     */
    public List<KeyPair> getKeyPairs() {
        if (closed) {
            throw new IllegalStateException("KeyPair source closed");
        }

        ArrayList<KeyPair> keyPairs = new ArrayList<KeyPair>();
        File[] files = directory.listFiles(new PrivateKeyFileFilter());
        if (files == null) {
            // The directory could not be read
            return keyPairs;
        }
        for (File file : files) {
            try {
                KeyPair pair = loadKeyPair(file);
                keyPairs.add(pair);
            } catch (RXException re) {
                LogUtil.warn(logger, "Unable to open key pair " + file.getAbsolutePath() + ": ", Level.TRACE, re);
            }
        }

        return keyPairs;
    }

    /**
     * The private file is read through the user's sensitive file factory and the sibling through
     * the default one. The encrypted flag decides whether the client built later can ask for a
     * password.
     */
    private KeyPair loadKeyPair(File privateFile) throws RXException {
        boolean encrypted = false;
        FileFactory factory = SensitiveFileFactoryForUser.getInstance();
        KeyFile keyFile = KeyFileUtil.loadKeyFile(privateFile, factory);
        PrivateKeyOps privateKeyOps;
        if (keyFile instanceof PrivateKeyFile) {
            privateKeyOps = privateKeyOpsFactory.create((PrivateKeyFile)keyFile);
        } else if (keyFile instanceof EncryptedPrivateKeyFile) {
            encrypted = true;
            privateKeyOps = privateKeyOpsFactory.create((EncryptedPrivateKeyFile)keyFile);
        } else {
            throw new RXException(new InvalidPrivateKeyFileError(privateFile.getAbsolutePath()));
        }

        // This File object is handed to deriveFileName so the reference check below can tell
        // whether ".pub" was the sibling chosen. For "id_rsa" with "id_rsa.pub" present,
        // publicFile is this same object; if only "id_rsa.crt" exists, it is a different object.
        File pubFile = new File(privateFile.getPath() + ".pub");
        File publicFile = deriveFileName(privateFile, pubFile);

        KeyFile publicKeyFile = KeyFileUtil.loadKeyFile(publicFile, DefaultFileFactory.getInstance());
        if (publicKeyFile instanceof PublicKeyFile) {
            PublicKey publicKey = KeyFileUtil.getPublicKey(publicKeyFile, publicFile.getAbsolutePath());
            return createRawKeyPair(privateFile.getName(), publicKey, privateKeyOps, encrypted);

        } else if (publicKeyFile instanceof CertificateFile) {
            X509Certificate certificate = KeyFileUtil.getX509Certificate(publicKeyFile, publicFile.getAbsolutePath());
            return createCertificateKeyPair(privateFile.getName(), certificate, privateKeyOps, encrypted);

        // NOTE: deriveFileName will throw an error if there is no public key file.
        } else if (pubFile == publicFile) {
            throw new RXException(new InvalidPublicKeyFileError(publicFile.getAbsolutePath()));
        } else {
            throw new RXException(new InvalidCertificateFileError(publicFile.getAbsolutePath()));
        }
    }

    @NotNull
    private File deriveFileName(File privateFile, File pubFile) throws RXException {
        File cerFile = new File(privateFile.getPath() + ".cer");
        File crtFile = new File(privateFile.getPath() + ".crt");

        File publicFile = null;
        if (pubFile.exists()) {
            publicFile = pubFile;
        } else if (cerFile.exists()) {
            publicFile = cerFile;
        } else if (crtFile.exists()) {
            publicFile = crtFile;
        } else {
            throw new RXException(new NoPublicKeyFileFoundError(privateFile.getAbsolutePath()));
        }
        return publicFile;
    }

    /**
     * Closes every server created by earlier getKeyPairs calls, so key pairs already handed out
     * lose their backing server.
     */
    public void close() {
        if (!closed) {
            closed = true;

            for (RXAPrivateKeyOpsServer server : servers) {
                server.close();
            }
            servers.clear();
        }
    }

    @Override
    public String toString() {
        return directory.getAbsolutePath();
    }


    /**
     * For an encrypted key, the client is given the password callback and the file name, so the
     * password is requested under that name. The pair's location is the directory's absolute path.
     */
    private RawKeyPair createRawKeyPair(@NotNull String name, @NotNull  PublicKey publicKey, @NotNull PrivateKeyOps privateKeyOps, boolean privateKeyEncrypted) {
        InvocationEndPoint endPoint = InvocationEndPointFactory.getClient();
        RXAPrivateKeyOpsServer keyOpsServer = new RXAPrivateKeyOpsServer(endPoint, privateKeyOps);
        servers.add(keyOpsServer);

        RXAPrivateKeyOpsClient keyOpsClient;
        if (privateKeyEncrypted) {
            keyOpsClient = new RXAPrivateKeyOpsClient(keyOpsServer, callback, name);
        } else {
            keyOpsClient = new RXAPrivateKeyOpsClient(keyOpsServer);
        }

        return new RawKeyPair(name, directory.getAbsolutePath(), publicKey, keyOpsClient);
    }

    private CertificateKeyPair createCertificateKeyPair(String name, X509Certificate certificate, PrivateKeyOps privateKeyOps, boolean privateKeyEncrypted) {
        InvocationEndPoint endPoint = InvocationEndPointFactory.getClient();
        RXAPrivateKeyOpsServer keyOpsServer = new RXAPrivateKeyOpsServer(endPoint, privateKeyOps);
        servers.add(keyOpsServer);

        RXAPrivateKeyOpsClient keyOpsClient;
        if (privateKeyEncrypted) {
            keyOpsClient = new RXAPrivateKeyOpsClient(keyOpsServer, callback, name);
        } else {
            keyOpsClient = new RXAPrivateKeyOpsClient(keyOpsServer);
        }

        // The file name is passed for both name arguments, and the source type is recorded as
        // DIRECTORY.
        return new CertificateKeyPair(name, name, directory.getAbsolutePath(), certificate, keyOpsClient, UserKeySourceType.DIRECTORY.name());
    }

    /**
     * Uses the same three suffixes as deriveFileName, so only files that can yield a sibling reach
     * loadKeyPair.
     */
    private static class PrivateKeyFileFilter implements FileFilter {

        public boolean accept(File pathname) {
            // Only return files with a corresponding public key or certificate file
            File pub = new File(pathname.getPath() + ".pub");
            if (pub.exists()) {
                return true;
            }

            File cer = new File(pathname.getPath() + ".cer");
            if (cer.exists()) {
                return true;
            }

            File crt = new File(pathname.getPath() + ".crt");
            if (crt.exists()) {
                return true;
            }

            return false;
        }
    }
}
