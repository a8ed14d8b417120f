/*
 * Exported service that signs on behalf of a private key held in the repository, fetching a fresh
 * key operations handle from the shared session for each signature. The constructor exports the
 * object, and close() unexports it. sign gets the handle from getOps and asks the
 * KeyPairPasswordCallback for a password only when the key is encrypted. It then signs, and on
 * every exit path wipes the password and releases the handle.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.identifiable.repository.query.DomainPrivateKeyOpsClient;
import com.meldavex.rx.identifiable.repository.query.DomainPrivateKeyOpsQuery;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.AbstractService;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.ssh.identity.PassphraseCallback;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class DomainPrivateKeyOpsProxy extends AbstractService implements RXAPrivateKeyOps {

    private final String privateKeyName;
    private final UUID privateKeyId;
    private final IRepositorySession session;
    private final KeyPairPasswordCallback callback;

    public DomainPrivateKeyOpsProxy(InvocationEndPoint endPoint,
                                    String privateKeyName, UUID privateKeyId,
                                    IRepositorySession session,
                                    KeyPairPasswordCallback callback) {
        super(endPoint);
        this.privateKeyName = privateKeyName;
        this.privateKeyId = privateKeyId;
        this.session = session;
        this.callback = callback;

        // Called after all fields are assigned, so the exported object is fully set up before it
        // can be reached.
        export();
    }

    /**
     * Sign the data with the contained private key.
     *
     * @param data The data to be signed
     * @return The signature as bytes, or null if no signature is available
     */
    @Nullable
    public byte[] sign(byte[] data, String hashAlg, PassphraseCallback unused)
            throws InvocationException, InvalidPasswordException, InvalidKeyEncodingException, SignatureException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, RXException {

        // Get the real privateKeyOps
        DomainPrivateKeyOpsClient ops = null;
        char[] password = null;

        try {
            // A new handle is queried on each call rather than kept. The PassphraseCallback
            // parameter is never read; the password comes from the callback given at construction,
            // keyed by the key name.
            ops = getOps();

            if (ops.isEncrypted()) {
                password = callback.getPassword(privateKeyName);
                // No password from the user means no signature, so null is returned; the finally
                // block still releases the handle.
                if (password == null) {
                    return null;
                }
            }

            return ops.sign(data, hashAlg, password);

        } finally {
            // Runs on every exit, including when ops.sign throws, so the password characters do
            // not outlive the call.
            SecurityCleaner.getInstance().clear(password);

            if (ops != null) {
                ops.release();
            }
        }
    }

    /**
     * Unexport this class, which allows it to be shut down.
     */
    public void close() {
        unexport();
    }

    /**
     * Synchronized on this proxy only, so queries through one proxy are serialized while other
     * proxies can still use the shared session. Both failure kinds become InvalidKeyException, and
     * the message tells a repository error apart from a communication failure.
     */
    private synchronized DomainPrivateKeyOpsClient getOps()
            throws InvalidKeyException {

        try {
            // Query for a new key ops
            DomainPrivateKeyOpsQuery query = new DomainPrivateKeyOpsQuery(privateKeyId);
            return session.query(query);

        } catch (RXException re) {
            throw new InvalidKeyException("Error loading private key: " + re.getMessage(), re);

        } catch (InvocationException ie) {
            throw new InvalidKeyException("Error communicating with the domain", ie);
        }
    }
}
