package com.meldavex.rx.xmanager.model.hostkey;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.util.SkipPropertyCheck;
import com.meldavex.rx.xmanager.model.AbstractIdentifiableModel;
import com.meldavex.security.util.FingerprintMD5;
import com.meldavex.security.util.FingerprintSHA1;
import com.meldavex.security.util.KeyLength;
import com.jgoodies.binding.beans.PropertyConnector;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a trusted host and its public key.
 *
 */
public class TrustedHost extends AbstractIdentifiableModel {
    /**
     * The {@link Property} which describes the host 'name'
     */
    public static final Property<TrustedHost, String> HOST =
        Property.get(TrustedHost.class, String.class, "host");

    /**
     * The {@link Property} which describes the public key of the host.
     */
    @SkipPropertyCheck(checkField = true, checkGetter = true, checkSetter = false)
    public static final Property<TrustedHost, PublicKey> PUBLIC_KEY =
        Property.get(TrustedHost.class, PublicKey.class, "publicKey");

    /**
     * The {@link Property} which describes the key type.
     */
    @SkipPropertyCheck
    public static  final Property<TrustedHost, String> TYPE =
        Property.get(TrustedHost.class, String.class, "type");

    /**
     * The {@link Property} which describes the MD5 fingerprint of the public key.
     */
    @SkipPropertyCheck
    public static  final Property<TrustedHost, String> MD5_FINGERPRINT =
        Property.get(TrustedHost.class, String.class, "md5Fingerprint");

    /**
     * The {@link Property} which describes the SHA1 fingerprint of the public key.
     */
    @SkipPropertyCheck
    public static  final Property<TrustedHost, String> SHA1_FINGERPRINT =
        Property.get(TrustedHost.class, String.class, "sha1Fingerprint");

    private String host;
    private PublicKey publicKey;

    public TrustedHost(final UUID id) {
        // Starts with an empty host and no key, so type and fingerprints read null until a key is
        // set.
        this(id, "", null);
    }

    public TrustedHost(final UUID id, final String host, final @Nullable PublicKey publicKey) {
        // The name starts empty; the connector after the fields copies the host into it.
        super(id, "");
        this.host = host;
        // The connector below must run after host is assigned, because updateProperty2 copies host
        // into the model name right away.
        this.publicKey = publicKey;

        // Keep the model name in step with the host
        PropertyConnector.connect(this, HOST.getName(), this, NAME.getName()).updateProperty2();
    }

    /**
     * Gets the {@link #HOST}.
     * @return the host name
     */
    public final String getHost() {
        return host;
    }


    /**
     * Sets the {@link #HOST} Property.
     * @param host  value
     */
    public final void setHost(final String host) {
        // Compared by value, so setting an equal string fires no event.
        if(!equals(this.host, host)) {
            final String temp = this.host;
            this.host = host;
            firePropertyChange(HOST, temp, this.host);
        }
    }

    /**
     * Gets the {@link #PUBLIC_KEY}.
     * @return the public key of the host
     */
    public final PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * Sets the {@link #PUBLIC_KEY}
     * @param publicKey  value
     */
    public final void setPublicKey(final PublicKey publicKey) {
        // Keys are compared by reference, so setting an equal but distinct key object still fires
        // events.
        if(this.publicKey != publicKey) {
            // Need to fire change events for derived props
            final PublicKey oldPublicKey = this.publicKey;
            // Derived values must be captured before the field changes; read after the assignment
            // they would already reflect the new key.
            final String oldType = getType();
            final String oldMD5 = getMd5Fingerprint();
            final String oldSHA1 = getSha1Fingerprint();

            this.publicKey = publicKey;
            firePropertyChange(PUBLIC_KEY, oldPublicKey, publicKey);

            // Fire change events for the derived props, if and only if they have changed
            final String newType = getType();
            // Each derived event fires only if its value changed; two different keys of the same
            // length and algorithm give the same type.
            if(!equals(oldType, newType)) {
                firePropertyChange(TYPE.getName(), oldType, newType);
            }

            final String newMD5 = getMd5Fingerprint();
            if(!equals(oldMD5, newMD5)) {
                firePropertyChange(MD5_FINGERPRINT.getName(), oldMD5, newMD5);
            }

            final String newSHA1 = getSha1Fingerprint();
            if(!equals(oldSHA1, newSHA1)) {
                firePropertyChange(SHA1_FINGERPRINT.getName(), oldSHA1, newSHA1);
            }
        }
    }

    /**
     * Gets a localized string describing the host key type.
     * @return the type of host key, or {@code null} if there is no host key
     */
    @Nullable
    public final String getType() {
        final String type;
        if(publicKey != null) {
            // Nothing is cached; every call rebuilds the string, so setPublicKey computes it
            // twice.
            final int keyLength = KeyLength.getLength(publicKey);
            final String algorithm = publicKey.getAlgorithm();

            final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
            // Argument 0 is the key length and 1 the algorithm. Unless the template gives a number
            // format, MessageFormat groups digits, e.g. 2048 shows as "2,048" in an English
            // locale.
            final String template = ResourceUtils.forMessageFormat(resources.getString("MSG_KeyDescription"));
            type = MessageFormat.format(template, keyLength, algorithm);

        } else {
            type = null;
        }

        return type;
    }

    /**
     * Calculates the MD5 fingerprint of the host's public key.
     * @return the MD5 fingerprint, or {@code null} if there is no public key
     */
    @Nullable
    public final String getMd5Fingerprint() {
        String fpmd5;
        if(publicKey != null) {
            try {
                // A missing digest algorithm yields null, the same as having no key, so callers
                // cannot tell the two apart.
                fpmd5 = FingerprintMD5.calculate(publicKey);
            } catch(final NoSuchAlgorithmException e) {
                // Return null if there is a problem.
                fpmd5 = null;
            }

        } else {
            fpmd5 = null;
        }

        return fpmd5;
    }

    /**
     * Calculates the SHA-1 fingerprint of the host's public key.
     * @return the SHA-1 fingerprint, or {@code null} if there is no public key
     */
    @Nullable
    public final String getSha1Fingerprint() {
        String sha1;
        if(publicKey != null) {
            try {
                // As with MD5, a missing algorithm and a missing key both give null.
                sha1 = FingerprintSHA1.calculate(publicKey);
            } catch(final NoSuchAlgorithmException e) {
                // Return null if there is a problem.
                sha1 = null;
            }

        } else {
            sha1 = null;
        }

        return sha1;
    }
}
