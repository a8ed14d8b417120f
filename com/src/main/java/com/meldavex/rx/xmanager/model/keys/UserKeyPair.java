package com.meldavex.rx.xmanager.model.keys;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.security.util.Fingerprint;
import com.meldavex.security.util.KeyLength;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * UserKeyPair represents a user key pair.
 *
 */
public class UserKeyPair extends AbstractIdentifiableModel {

    /**
     * Identifies the certificate property.
     */
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<UserKeyPair, X509Certificate> CERTIFICATE =
        Property.get(UserKeyPair.class, X509Certificate.class, "certificate");

    /**
     * Identifies the public key property.
     */
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<UserKeyPair, PublicKey> PUBLIC_KEY =
        Property.get(UserKeyPair.class, PublicKey.class, "publicKey");

    /**
     * Identifies the key algorithm property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<UserKeyPair, KeyAlgorithm> KEY_ALGORITHM =
        Property.get(UserKeyPair.class, KeyAlgorithm.class, "keyAlgorithm");

    /**
     * Identifies the key pair type property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<UserKeyPair, KeyPairType> KEY_PAIR_TYPE =
        Property.get(UserKeyPair.class, KeyPairType.class, "keyPairType");

    /**
     * Identifies the key length property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<UserKeyPair, String> KEY_LENGTH =
        Property.get(UserKeyPair.class, String.class, "keyLength");

    /**
     * Identifies the key fingerprint property.
     */
    @SkipPropertyCheck(checkField = false, checkGetter = true, checkSetter = true)
    public static final Property<UserKeyPair, String> KEY_FINGER_PRINT =
        Property.get(UserKeyPair.class, String.class, "keyFingerPrint");

    /**
     * Identifies the private key identifier property.
     */
    public static final Property<UserKeyPair, UUID> PRIVATE_KEY_ID =
        Property.get(UserKeyPair.class, UUID.class, "privateKeyId");

    /**
     * The certificate is only ever set together with publicKey. With a certificate present,
     * publicKey is the certificate's key; setPublicKey clears the certificate.
     */
    private X509Certificate certificate;
    private PublicKey publicKey;
    private UUID privateKeyId;

    /**
     * Constructs a new {@code UserKeyPair}.
     *
     * @param id the key identifier
     */
    public UserKeyPair(UUID id) {
        super(id);
    }

    /**
     * Gets certificate.
     *
     * @return the certificate
     */
    public final X509Certificate getCertificate() {
        return this.certificate;
    }

    /**
     * Sets certificate.
     *
     * @param certificate the certificate
     */
    public final void setCertificate(@Nullable X509Certificate certificate) {
        // Passing null clears both the certificate and the public key.
        setPublicKeyImpl(certificate, certificate != null ? certificate.getPublicKey() : null);
    }

    /**
     * Gets public key.
     *
     * @return the public key
     */
    public final PublicKey getPublicKey() {
        return this.publicKey;
    }

    /**
     * Sets public key.
     *
     * @param publicKey the public key
     */
    public final void setPublicKey(PublicKey publicKey) {
        // Setting a bare key always drops any certificate, so the pair type reverts to plain RSA
        // or DSA.
        setPublicKeyImpl(null, publicKey);
    }

    private void setPublicKeyImpl(@Nullable X509Certificate certificate, PublicKey publicKey) {

        // This compares references, not equals. An equal but distinct key object still replaces
        // the key and fires events. Passing the same reference changes nothing, not even the
        // certificate.
        if (this.publicKey != publicKey) {
            PublicKey oldPublicKey = this.publicKey;
            // The derived values are captured from the old key before the fields change, so each
            // event can carry both the old and the new value.
            String oldFingerPrint = getKeyFingerPrint();
            KeyAlgorithm oldAlgorithm = getKeyAlgorithm();
            KeyPairType oldType = getKeyPairType();
            String oldLength = getKeyLength();

            this.certificate = certificate;
            this.publicKey = publicKey;

            firePropertyChange(PUBLIC_KEY.getName(), oldPublicKey, this.publicKey);
            // Fingerprint and length events fire on every key change; type and algorithm events
            // fire only when those values differ.
            firePropertyChange(KEY_FINGER_PRINT.getName(), oldFingerPrint, getKeyFingerPrint());
            firePropertyChange(KEY_LENGTH.getName(), oldLength, getKeyLength());

            // Example: replacing a DSA certificate with a bare DSA key changes the type from
            // X509_DSA to DSA. The algorithm stays DSA, so only the type event fires.
            if (oldType != getKeyPairType()) {
                firePropertyChange(KEY_PAIR_TYPE.getName(), oldType, getKeyPairType());
            }

            if (oldAlgorithm != getKeyAlgorithm()) {
                firePropertyChange(KEY_ALGORITHM.getName(), oldAlgorithm, getKeyAlgorithm());
            }
        }
    }

    /**
     * Returns the keypair type of this public key.
     *
     * @return the keypair type,
     * or <code>null</code> if there is no public key
     */
    public @Nullable
    final KeyPairType getKeyPairType() {

        // Check first if certificate is present.  If so, use it to determine type
        if (this.certificate != null)
            return KeyPairType.getKeyPairType(this.certificate);

        // Check if public key is present.  If so, use it to determine type
        if (this.publicKey != null)
            return KeyPairType.getKeyPairType(this.publicKey);

        // No public key or certificate is present
        return null;
    }

    /**
     * Returns the key algorithm of this public key.
     *
     * @return the key algorithm,
     * or <code>null</code> if there is no public key
     */
    public @Nullable
    final KeyAlgorithm getKeyAlgorithm() {

        // Check if public key is present.  If so, use it to determine the algorithm
        if (this.publicKey != null)
            return KeyAlgorithm.getKeyAlgorithm(this.publicKey);

        // No public key is present
        return null;
    }

    /**
     * Returns the key length of this public key.
     *
     * @return the key length,
     * or <code>null</code> if there is no public key
     */
    public @Nullable
    final String getKeyLength() {
        // Recomputed on every call and converted to text; a length of 2048 becomes "2048".
        return this.publicKey != null ? "" + KeyLength.getLength(this.publicKey) : null;
    }

    /**
     * Returns the key fingerprint of this public key.
     *
     * @return the key fingerprint,
     * or <code>null</code> if there is no public key
     */
    public @Nullable final String getKeyFingerPrint() {
        // Recomputed on every call, not cached. setPublicKeyImpl calls it twice per change.
        return this.publicKey != null ? Fingerprint.calculate(this.publicKey) : null;
    }

    /**
     * Gets private key ID.
     *
     * @return the private key ID
     */
    public final UUID getPrivateKeyId() {
        return this.privateKeyId;
    }

    /**
     * Sets private key ID.
     *
     * @param privateKeyId the private key ID
     */
    public final void setPrivateKeyId(UUID privateKeyId) {

        // The private key ID is independent of the public key, so setting a key or certificate
        // leaves it unchanged.
        if (!equals(this.privateKeyId, privateKeyId)) {
            UUID temp = this.privateKeyId;
            this.privateKeyId = privateKeyId;
            firePropertyChange(PRIVATE_KEY_ID, temp, this.privateKeyId);
        }
    }
}
